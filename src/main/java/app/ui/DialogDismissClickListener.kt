/*
 * Dismisses the given dialog on click, and every mode value, listed or not, takes the same dismiss
 * call, so mode has no effect on behavior.
 */
package app.ui

import android.view.View

/**
 * 各弹窗中仅用于关闭 dialog 的按钮点击监听
 */
internal class DialogDismissClickListener(
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> dialog.dismiss()
            1 -> dialog.dismiss()
            2 -> dialog.dismiss()
            3 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
