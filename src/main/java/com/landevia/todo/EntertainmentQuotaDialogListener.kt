/*
 * Reads the integer typed into one of EntertainmentQuotaFragment's dialogs and applies it. Action
 * 0 sets the daily limit, and any other action adds a custom reminder. Text that is not an
 * integer, or falls outside the allowed range, only shows a toast and changes nothing.
 */
package com.landevia.todo

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * AlertDialog 按钮回调
 *
 * action = 0: "设置每日限额" 弹窗
 * 其他: "添加自定义提醒" 弹窗
 */
class EntertainmentQuotaDialogListener(
    private val input: EditText,
    private val owner: EntertainmentQuotaFragment,
    private val action: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                // 设置每日限额
                val v = input.text.toString().toIntOrNull()
                // toIntOrNull yields null for empty text, decimals like "1.5", or values beyond
                // Int range. Both bounds are inclusive, so 480 is accepted and 481 is rejected.
                if (v != null && v >= 0 && v <= 480) {
                    // The field is set before updateLimitText, so the refreshed text shows the new
                    // value.
                    owner.sharedLimit = v
                    owner.updateLimitText()
                } else {
                    Toast.makeText(owner.requireContext(), "请输入0-480之间的数字", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // 添加自定义提醒
                val v = input.text.toString().toIntOrNull()
                // The range is 0..360 inclusive: "360" is accepted, while "-1" and "361" show the
                // toast.
                if (v != null && v in 0..360) {
                    owner.lifecycleScope.launch { owner.addCustomReminder(v) }
                } else {
                    Toast.makeText(owner.requireContext(), "请输入0-360之间的数字", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
