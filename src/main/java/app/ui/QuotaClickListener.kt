/*
 * Click handler for the entertainment quota screen, picked by action. Action 0 goes back. Actions
 * 1 and 5 open number-entry dialogs whose confirm step is handled by
 * EntertainmentQuotaDialogListener, in mode 0 and mode 1. Actions 2 to 4 set the fragment's
 * sharedLimit to a fixed number of minutes and refresh its label. Any other action writes
 * sharedLimit to preferences. Before that write, a chosen limit lives only in the fragment's
 * field.
 */
package app.ui

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.navigation.fragment.findNavController

import com.landevia.todo.EntertainmentQuotaDialogListener
import com.landevia.todo.EntertainmentQuotaFragment
import com.landevia.todo.R

class QuotaClickListener(val fragment: EntertainmentQuotaFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val self = fragment
        with(self) {
            when (action) {
                0 -> findNavController().navigateUp()
                1 -> {
                    val editText = EditText(requireContext())
                    // The number input type limits the keyboard to digits. The hint shows the
                    // expected range, but no check is made here.
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                    editText.hint = "请输入0-480之间的分钟数"
                    editText.setText(sharedLimit.toString())
                    // Puts the cursor after the prefilled current limit, so the user can delete or
                    // append right away.
                    editText.setSelection(editText.text?.length ?: 0)
                    val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    builder.setTitle("自定义时长")
                    builder.setView(editText)
                    // The field and the fragment go to the listener, which reads the typed value
                    // when confirm is pressed.
                    builder.setPositiveButton("确定", EntertainmentQuotaDialogListener(editText, fragment, 0))
                    builder.setNegativeButton("取消", null)
                    builder.show()
                }
                2 -> {
                    val limit = 30
                    // Example: this branch sets the limit to 30 minutes and updates the shown
                    // text, but nothing is stored until the save action runs.
                    sharedLimit = limit
                    updateLimitText()
                }
                3 -> {
                    val limit = 60
                    sharedLimit = limit
                    updateLimitText()
                }
                4 -> {
                    val limit = 120
                    sharedLimit = limit
                    updateLimitText()
                }
                5 -> {
                    // Unlike action 1, this field starts empty and uses mode 1 of the dialog
                    // listener.
                    val editText = EditText(requireContext())
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                    editText.hint = "请输入分钟数（0-360）"
                    val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    builder.setTitle("添加自定义倒计时")
                    builder.setView(editText)
                    builder.setPositiveButton("添加", EntertainmentQuotaDialogListener(editText, fragment, 1))
                    builder.setNegativeButton("取消", null)
                    builder.show()
                }
                else -> {
                    // apply() writes the preference asynchronously; the toast puts the saved
                    // number into a formatted string resource.
                    viewModel.restrictionPrefs.edit().putInt("blacklist_shared_limit", sharedLimit).apply()
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.entertainment_quota_limit_set_toast, sharedLimit),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
