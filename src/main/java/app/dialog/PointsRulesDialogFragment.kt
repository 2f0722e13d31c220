/*
 * Shows the points-rules text in an AlertDialog with a confirm button that dismisses it.
 * onCreateDialog inflates the layout and checks four required views one by one, throwing with the
 * name of the first one that is absent. Otherwise it binds the layout and wires the button.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.landevia.todo.databinding.DialogPointsRulesBinding
import com.google.android.material.button.MaterialButton
import com.landevia.todo.R

/** 积分规则说明弹窗 */
class PointsRulesDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout is inflated with the activity's inflater and no parent, because the
        // AlertDialog supplies the container.
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_points_rules, null, false)
        // missingId is updated before each lookup so the exception names the first view that is
        // not found.
        var missingId = R.id.btn_confirm
        val btnConfirm = view.findViewById<android.view.View>(R.id.btn_confirm) as MaterialButton?
        if (btnConfirm != null) {
            missingId = R.id.tv_rules_earn
            val tvRulesEarn = view.findViewById<android.view.View>(R.id.tv_rules_earn) as TextView?
            if (tvRulesEarn != null) {
                missingId = R.id.tv_rules_spend
                val tvRulesSpend = view.findViewById<android.view.View>(R.id.tv_rules_spend) as TextView?
                if (tvRulesSpend != null) {
                    missingId = R.id.tv_rules_table
                    val tvRulesTable = view.findViewById<android.view.View>(R.id.tv_rules_table) as TextView?
                    if (tvRulesTable != null) {
                        // The binding is kept only in this local, so there is no reference to
                        // clear when the view is destroyed.
                        val binding = DialogPointsRulesBinding.bind(view)
                        val builder = AlertDialog.Builder(requireContext())
                        builder.setView(binding.root)
                        // The dialog is created before the listener is set, so the click lambda
                        // can capture alert and dismiss it.
                        val alert = builder.create()
                        btnConfirm.setOnClickListener { alert.dismiss() }
                        return alert
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
