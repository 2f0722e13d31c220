/*
 * Routes a dialog button click by the index fixed at construction: 0 finishes the account deletion
 * activity, and any other index calls preCheckTokenAndShowPasswordDialog; the clicked button
 * argument is ignored.
 */
package com.landevia.todo

import android.content.DialogInterface

class AccountDeletionClickListener(
    private val activity: AccountDeletionActivity,
    private val index: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        when (index) {
            0 -> with(activity) {
                finish()
            }
            else -> with(activity) {
                preCheckTokenAndShowPasswordDialog()
            }
        }
    }
}
