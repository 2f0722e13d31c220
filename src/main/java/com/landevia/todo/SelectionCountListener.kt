/*
 * Runs as a function object given a count, and checks the combined count against a limit of 5 for
 * non-premium users. Over the limit, it shows a dialog and adds nothing. Otherwise, it disables
 * the batch button and asks the ViewModel to add the selected apps, then shows a toast and
 * navigates up once the callback reports the number added.
 */
package com.landevia.todo

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.landevia.todo.databinding.DialogMemberLimitBinding

internal class SelectionCountListener(
    private val fragment: AppSelectorFragment,
    private val currentCount: Int,
    private val isPremium: Boolean
      ) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // A null or non-Number value throws here.
        val selectedApps = (value as Number).toInt()

            // The code below needs a context and a binding, so it stops if the fragment is
            // detached.
            if (!fragment.isAdded) return

            // For example, currentCount 3 plus 3 gives 6, which is over 5 and shows the dialog for
            // non-premium users, while 3 plus 2 gives 5 and passes.
            val totalCount = currentCount + selectedApps

            // 检查限制
            if (totalCount > 5 && !isPremium) {
                // 带确定和取消按钮的提示弹窗
                val binding = DialogMemberLimitBinding.inflate(fragment.layoutInflater)
                binding.tvMessage.text =
                    fragment.getString(R.string.whitelist_limit_member_dialog_message, 5)

                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setView(binding.root)
                builder.setCancelable(true)
                val dialog = builder.create()

                binding.btnCancel.setOnClickListener { dialog.dismiss() }
                // Both buttons only close the dialog, and no apps are added.
                binding.btnConfirm.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
                return
            }

            // 执行批量添加
            fragment.binding!!.btnSelectAll.isEnabled = false
            fragment.binding!!.btnSelectAll.alpha = 0.5f

            fragment.viewModel.addSelectedToWhitelist { addedCount ->
                if (fragment.isAdded && fragment.binding != null) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "已添加 $addedCount 个应用到白名单",
                        Toast.LENGTH_SHORT
                    ).show()
                    fragment.findNavController().navigateUp()
                }
            }
    }
}
