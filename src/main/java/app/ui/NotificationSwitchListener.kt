package app.ui

import com.landevia.todo.NotificationSettingsFragment

/**
 * Checked-change listener for the notification switches, chosen by [kind]:
 * - [kind] 0: habit window reminder
 * - [kind] 1: daily summary
 * - other: do not disturb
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
                if (fragment.isUpdatingSwitches) return
                
                // 开启推送前先请求通知权限
                if (isChecked) {
                    // Permission is requested only when turning on; the setting is saved whether
                    // or not it is granted.
                    fragment.requestNotificationPermission()
                }
                
                fragment.viewModel.setHabitWindowReminderEnabled(isChecked)
            }
            1 -> {
                if (fragment.isUpdatingSwitches) return
                if (isChecked) {
                    fragment.requestNotificationPermission()
                }
                fragment.viewModel.setDailySummaryEnabled(isChecked)
            }
            else -> {
                if (fragment.isUpdatingSwitches) return
                fragment.viewModel.setDndEnabled(isChecked)
            }
        }
    }
}
