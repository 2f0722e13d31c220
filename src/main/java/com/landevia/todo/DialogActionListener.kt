/*
 * Dialog click listener shared by several screens. The action code decides which fragment type the
 * stored Fragment is cast to and what the click does. A code paired with a different fragment type
 * fails the cast with a ClassCastException. Any code outside 0 to 5 is treated as the whitelist
 * removal case.
 */
package com.landevia.todo

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

class DialogActionListener(
    @JvmField val action: Int,
    @JvmField val fragment: Fragment,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        when (action) {
            0 -> {
                val fragment = fragment as AddTodoDialogFragment
                // The pressed option index is stored as hasRepeatEnd, so 0 means the repeat has no
                // end and any other value means it does.
                fragment.hasRepeatEnd = which
                // Option 0 repeats without an end date; any other option asks for one
                if (which == 0) {
                    (fragment.binding.repeatEndButton as AppCompatButton).setText("持续")
                    fragment.repeatEndDate = 0L
                } else {
                    val title = fragment.getString(R.string.todo_pick_repeat_end)
                    val repeatEndTime = fragment.repeatEndDate
                    // The date wheel opens on the start date when no end date is set yet (a value
                    // of 0 or less). Otherwise it reopens on the previously picked end date.
                    app.dialog.DateWheelDialogFragment.newInstance(
                        "todo_repeat_end",
                        title,
                        if (repeatEndTime <= 0L) fragment.repeatStartDate else repeatEndTime,
                        app.dialog.DatePickerController.BASE_MILLIS
                    ).show(fragment.childFragmentManager, "todo_repeat_end")
                }
            }
            1 -> {
                val fragment = fragment as HabitFragment
                // Requests the runtime notification permission through the fragment's registered
                // launcher.
                fragment.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            }
            2 -> {
                val fragment = fragment as MineFragment
                val viewModel = fragment.mineViewModel
                viewModel.clearAllData()
                // Local data is cleared first; the toast is skipped when the fragment is no longer
                // added, but the clearing still stands.
                if (!fragment.isAdded) {
                    return
                }
                val ctx = fragment.requireContext()
                val message = "已清空本机数据"
                val duration = Toast.LENGTH_SHORT
                Toast.makeText(ctx, message, duration).show()
            }
            3 -> {
                val fragment = fragment as NotificationSettingsFragment
                fragment.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            }
            4 -> {
                val fragment = fragment as ProfileFragment
                // The pending flag is set before the dialog is dismissed and logout starts.
                // dismiss is called on a non-null assertion and throws if the dialog is null.
                fragment.iLogoutPending = true
                dialog!!.dismiss()
                fragment.logout()
            }
            5 -> {
                val fragment = fragment as StudyRoomAnnouncementDetailFragment
                fragment.confirmDelete()
            }
            else -> {
                val fragment = fragment as WhitelistFragment
                // The selection is copied into a list before it is removed from the view model and
                // before exitSelectionMode runs.
                val selected = fragment.selectedPackages.toList()
                fragment.viewModel.removeWhitelistPackages(selected)
                fragment.exitSelectionMode()
            }
        }
    }
}
