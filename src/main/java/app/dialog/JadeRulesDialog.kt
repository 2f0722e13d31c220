/*
 * Builds an AlertDialog from the dialog_jade_rules layout, whose confirm button dismisses it
 * through ButtonDismissListener.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.landevia.todo.R

class JadeRulesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // The parent is null because the view is handed to the AlertDialog rather than added to an
        // existing hierarchy.
        val view = inflater.inflate(R.layout.dialog_jade_rules, null, false)
        // A missing btn_confirm fails at once, and the error names the resource.
        val confirmButton = view.findViewById<MaterialButton>(R.id.btn_confirm)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btn_confirm)
            )
        // The cast throws ClassCastException if the layout root is not a LinearLayout.
        val root = view as LinearLayout

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(root)

        val dialog = builder.create()

        // 设置点击事件，点击按钮时关闭Dialog
        confirmButton.setOnClickListener(ButtonDismissListener(dialog, 0))

        return dialog
    }

    companion object {
        const val startValue = 0
    }
}
