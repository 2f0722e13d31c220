/*
 * Asks for a shared usage limit in minutes. It inflates dialog_edit_shared_quota, prefills the
 * current minutes, and on confirm parses and checks the value before passing it to onConfirm.
 */
package com.landevia.todo

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/** Number dialog for a shared usage limit in minutes (0-480). */
object SharedLimitDialogHelper {
    fun show(context: Context, title: String, subtitle: String, currentMinutes: Int, onConfirm: (Int) -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_shared_quota, null)
        // The !! throws if the layout has no et_limit.
        val editText = view.findViewById<EditText>(R.id.et_limit)!!
        editText.setText(currentMinutes.toString())
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(subtitle)
            .setView(view)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val minutes = editText.text.toString().toIntOrNull()
                // toIntOrNull gives null for empty, non-numeric or overflowing text. For example,
                // 480 is accepted while 500 and -1 are rejected. The dialog closes either way, so
                // bad input only shows the toast and onConfirm is not called.
                if (minutes == null || minutes < 0 || minutes > 480) {
                    Toast.makeText(context, "请输入0-480之间的数字", Toast.LENGTH_SHORT).show()
                } else {
                    onConfirm(minutes)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
