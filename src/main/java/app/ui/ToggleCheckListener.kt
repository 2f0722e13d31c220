/*
 * Checked-change listener shared by two screens. Kind 0 drives the repeat toggle in
 * AddTodoDialogFragment: it gates the toggle behind premium access and switches between two
 * layouts. Any other kind stores the countdown ringtone switch in LockActivity's preferences.
 */
package app.ui

import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.landevia.todo.AddTodoDialogFragment
import com.landevia.todo.LockActivity
import com.landevia.todo.R

class ToggleCheckListener(val target: Any, val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> { // AddTodoDialogFragment
                val f = target as AddTodoDialogFragment
                // suppressRepeatToggle blocks re-entry. Forcing the checkbox back off below fires
                // this listener again, and that call must return without acting.
                if (f.suppressRepeatToggle) return
                // Without premium access, a check is reverted and a hint toast is shown, so the
                // layouts never switch.
                if (isChecked && !f.hasPremiumAccess()) {
                    f.suppressRepeatToggle = true
                    (f.binding.iconView as CheckBox).isChecked = false
                    f.suppressRepeatToggle = false
                    android.widget.Toast.makeText(f.requireContext(), R.string.freemium_repeat_task_hint, android.widget.Toast.LENGTH_SHORT).show()
                    return
                }
                f.binding.sectionLayout.visibility = if (isChecked) android.view.View.GONE else android.view.View.VISIBLE
                f.binding.detailLayout.visibility = if (isChecked) android.view.View.VISIBLE else android.view.View.GONE
                // When repeat is turned on for a new series, or for one with no repeat days, all
                // seven labels are activated and passed to refreshDayView.
                if (isChecked && (f.seriesId <= 0 || f.editingSeries == null || f.editingSeries!!.repeatDays.isNullOrEmpty())) {
                    arrayOf<TextView>(
                        f.binding.titleLabel,
                        f.binding.statusLabel,
                        f.binding.detailLabel,
                        f.binding.summaryLabel,
                        f.binding.titleView,
                        f.binding.subtitleLabel,
                        f.binding.valueLabel
                    ).forEach { it.isActivated = true; f.refreshDayView(it) }
                }
            }
            else -> { // LockActivity
                val a = target as LockActivity
                // apply writes the preference asynchronously, so the UI thread is not blocked.
                a.lockPrefs.edit()
                    .putBoolean("countdown_ringtone_enabled", isChecked)
                    .apply()
            }
        }
    }
}
