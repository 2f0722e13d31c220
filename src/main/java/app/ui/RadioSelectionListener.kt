/*
 * Handles checked changes for three radio groups by casting host to the fragment that owns the
 * group and writing the choice into it. The habit type choice toggles the amount panel and sets
 * selectedHabitType, and reminder minutes go to the notification view model. A theme choice goes
 * to applyTheme. kind and host must match, otherwise the cast throws ClassCastException.
 */
package app.ui

import com.landevia.todo.HabitEditFragment
import com.landevia.todo.NotificationSettingsFragment
import com.landevia.todo.R
import com.landevia.todo.ThemeSettingsFragment

/**
 * Checked-change listener for radio groups, chosen by [kind]:
 * - [kind] 0: habit type (simple vs amount)
 * - [kind] 1: reminder minutes (15/30/60 min)
 * - other: theme mode (follow_system / light / dark)
 */
class RadioSelectionListener(
    val kind: Int,
    val host: androidx.fragment.app.Fragment,
) : android.widget.RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: android.widget.RadioGroup, checkedId: Int) {
        when (kind) {
            0 -> {
                val f = host as HabitEditFragment

                // 切换选项面板
                if (checkedId == R.id.rb_amount) {
                    // The panel is shown only for rb_amount; any other id, including -1 from a
                    // cleared group, hides it and selects "simple" below.
                    f.binding.llAmountSettings.visibility =
                        android.view.View.VISIBLE
                } else {
                    f.binding.llAmountSettings.visibility = android.view.View.GONE
                }

                // 更新类型
                f.selectedHabitType = if (checkedId == R.id.rb_amount) "amount" else "simple"
            }
            1 -> {
                val f = host as NotificationSettingsFragment
                // Returns while isUpdatingSwitches is true, so checks that the fragment sets
                // itself never reach the view model.
                if (f.isUpdatingSwitches) return
                // Any id other than the 15-minute and 60-minute buttons maps to 30, including -1.
                val minutes = when (checkedId) {
                    R.id.rb_15min -> 15
                    R.id.rb_60min -> 60
                    else -> 30  // 默认 30 分钟
                }
                f.viewModel.setHabitWindowReminderMinutes(minutes)
            }
            else -> {
                val f = host as ThemeSettingsFragment
                // RadioGroup reports -1 when its check is cleared, and suppressRadioListener lets
                // the fragment set a radio button without applying the theme again.
                if (f.suppressRadioListener || checkedId == -1) return
                // Ids outside these three buttons fall through with no action.
                when (checkedId) {
                    R.id.radio_follow_system -> f.applyTheme("follow_system")
                    R.id.radio_light -> f.applyTheme("light")
                    R.id.radio_dark -> f.applyTheme("dark")

                }
            }
        }
    }
}
