/*
 * Reads the trimmed text of the given EditText when a dialog button is pressed. For type 0 it
 * sends the text with a callback to revokeDeletionWithPassword. For any other type it sends the
 * text to updateNickname.
 */
package com.landevia.todo

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast

/** 密码对话框按钮：0 撤销密码，其余提交输入的密码。 */
class PasswordDialogClickListener(
        val input: EditText,
        val fragment: ProfileFragment,
        val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (type) {
            0 -> {
                val pwd = input.text.toString().trim()
                // Blank input only shows a toast and makes no call.
                if (pwd.isBlank()) {
                    Toast.makeText(fragment.requireContext(), "请输入密码", Toast.LENGTH_SHORT).show()
                } else {
                    fragment.viewModel.revokeDeletionWithPassword(pwd, revokePasswordCallback(fragment))
                }
            }
            else -> {
                val pwd = input.text.toString().trim()
                // Blank input is dropped with no message, unlike type 0.
                if (pwd.isNotBlank()) {
                    fragment.viewModel.updateNickname(pwd)
                }
            }
        }
    }

}
