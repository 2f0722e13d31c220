package app.ui

import com.landevia.todo.NotificationSettingsFragment

/**
 * Checked-change listener for the notification switches, chosen by [kind]:
 * - [kind] 0: push
 * - [kind] 1: reminder
 * - other: daily summary
 * Changes are ignored while the fragment suppresses its listeners.
 */
class NotificationSwitchListener(
    val fragment: NotificationSettingsFragment,
    val kind: Int,
) : android.widget.CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: android.widget.CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                // Guards against programmatic check changes while the fragment restores switch
                // state.
                if (fragment.suppressListener) return
                
                // 开启推送前先请求通知权限
                if (isChecked) {
                    // Permission is requested only when turning on; the setting is saved whether
                    // or not it is granted.
                    fragment.ensureNotificationPermission()
                }
                
                fragment.viewModel.setPushEnabled(isChecked)
            }
            1 -> {
                if (fragment.suppressListener) return
                if (isChecked) {
                    fragment.ensureNotificationPermission()
                }
                fragment.viewModel.setReminderEnabled(isChecked)
            }
            else -> {
                if (fragment.suppressListener) return
                fragment.viewModel.setDailyEnabled(isChecked)
            }
        }
    }
}
