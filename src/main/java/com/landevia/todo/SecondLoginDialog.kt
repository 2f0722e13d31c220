/*
 * A login prompt the user cannot dismiss. Its only button opens LoginActivity, and TAG with
 * newInstance let callers show it through a fragment manager.
 */
package com.landevia.todo

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Asks for a login before the lock screen's entertainment list opens; it closes only by going to login. */
class SecondLoginDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set on the DialogFragment so back and outside taps do not dismiss it. Only the positive
        // button closes it, after starting login.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle("需要登录")
            .setMessage("使用娱乐应用前请先登录账号")
            .setPositiveButton("去登录") { _, _ -> startActivity(Intent(requireContext(), LoginActivity::class.java)) }
            .create()
    }

    companion object {
        const val TAG = "SecondLoginDialog"
        fun newInstance() = SecondLoginDialog()
    }
}
