/*
 * Shows the notification settings screen and keeps it in two-way sync with
 * NotificationSettingsViewModel. onViewCreated starts coroutines on the view lifecycle that push
 * each view model flow into switches, radio buttons, time labels and row enabled and alpha state.
 * It then installs listeners that send user changes back to the view model. The isUpdatingSwitches
 * flag, shared with the companion helper, makes those listeners ignore programmatic updates so
 * flow values don't echo back as user actions. Turning on reminders or the daily summary asks for
 * notification permission, and each time row opens a 24-hour picker whose "HH:mm" result reaches
 * the view model through a (String) -> Unit callback.
 */
package com.landevia.todo

import android.app.TimePickerDialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.landevia.todo.databinding.FragmentNotificationSettingsBinding
import com.landevia.todo.viewmodel.NotificationSettingsViewModel
import java.util.Locale
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class NotificationSettingsFragment : Fragment() {

    companion object {

        // Updates the switch while the change listeners ignore the change
        private fun setSwitchCheckedSilently(
            fragment: NotificationSettingsFragment,
            compat: SwitchCompat,
            z1: Boolean,
        ) {
            // Only acts when the value differs, so an equal emission leaves the flag and listener
            // untouched. Setting isChecked calls the change listener synchronously, which is why
            // the flag can be cleared on the very next line.
            if (compat.isChecked != z1) {
                fragment.isUpdatingSwitches = true
                compat.isChecked = z1
                fragment.isUpdatingSwitches = false
            }
        }
    }

    /**
     * Scoped to this fragment by viewModels(); the time callback classes reach it through this
     * property.
     */
    val viewModel: NotificationSettingsViewModel by viewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! below assumes that
     * window.
     */
    internal var binding: FragmentNotificationSettingsBinding? = null
    /**
     * True only while code is writing a view model value into a switch or radio button; each
     * user-action listener returns early while it is set.
     */
    internal var isUpdatingSwitches = false

    /**
     * Registered in a property initializer so it exists before the fragment is created, as
     * registerForActivityResult requires; launched from requestNotificationPermission.
     */
    internal val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNotificationSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to avoid holding
        // destroyed views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

        // Enable or dim each option row according to its switch
        viewLifecycleOwner.lifecycleScope.launch {
            // combine emits only after all three flows have a value, then again whenever any one
            // changes, so all rows are refreshed together.
            combine(
                viewModel.habitWindowReminderEnabled,
                viewModel.dailySummaryEnabled,
                viewModel.dndEnabled,
            ) { reminderEnabled, summaryEnabled, dndEnabled ->
                Triple(reminderEnabled, summaryEnabled, dndEnabled)
            }.collect { (reminderEnabled, summaryEnabled, dndEnabled) ->
                binding!!.layoutHabitReminderOptions.isEnabled = reminderEnabled
                binding!!.rgHabitWindowReminderMinutes.isEnabled = reminderEnabled
                // Dim disabled rows
                binding!!.layoutHabitReminderOptions.alpha = if (reminderEnabled) 1f else 0.45f

                // Clearing both enabled and clickable keeps a tap on the dimmed row from opening
                // the time picker.
                binding!!.layoutDailySummaryTime.isEnabled = summaryEnabled
                binding!!.layoutDailySummaryTime.isClickable = summaryEnabled
                binding!!.layoutDailySummaryTime.alpha = if (summaryEnabled) 1f else 0.45f

                binding!!.layoutDndStart.isEnabled = dndEnabled
                binding!!.layoutDndStart.isClickable = dndEnabled
                binding!!.layoutDndEnd.isEnabled = dndEnabled
                binding!!.layoutDndEnd.isClickable = dndEnabled
                binding!!.layoutDndStart.alpha = if (dndEnabled) 1f else 0.45f
                binding!!.layoutDndEnd.alpha = if (dndEnabled) 1f else 0.45f
            }
        }

        // Habit reminder switch <- habitWindowReminderEnabled
        viewLifecycleOwner.lifecycleScope.launch {
            // Uses the silent helper so a value coming from the view model does not trigger the
            // permission request or write the same value back.
            viewModel.habitWindowReminderEnabled.collect { enabled ->
                setSwitchCheckedSilently(this@NotificationSettingsFragment, binding!!.switchHabitWindowReminder, enabled)
            }
        }

        // Reminder minutes radio buttons <- habitWindowReminderMinutes
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.habitWindowReminderMinutes.collect { minutes ->
                isUpdatingSwitches = true
                // The guard is set by hand because checking a radio button fires the group
                // listener. Any value other than 15 or 60 shows 30; for example, 45 checks rb30min
                // while the view model still holds 45.
                when (minutes) {
                    15 -> binding!!.rb15min.isChecked = true  // 15 分钟
                    60 -> binding!!.rb60min.isChecked = true  // 60 分钟
                    else -> binding!!.rb30min.isChecked = true // 30 分钟 / default
                }
                isUpdatingSwitches = false
            }
        }

        // Daily summary switch <- dailySummaryEnabled
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.dailySummaryEnabled.collect { enabled ->
                setSwitchCheckedSilently(this@NotificationSettingsFragment, binding!!.switchDailySummary, enabled)
            }
        }

        // Daily summary time text <- dailySummaryTime
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.dailySummaryTime.collect { time ->
                binding!!.tvDailySummaryTime.text = time
            }
        }

        // DND switch <- dndEnabled
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.dndEnabled.collect { state ->
                setSwitchCheckedSilently(this@NotificationSettingsFragment, binding!!.switchDnd, state)
            }
        }

        // DND start time text <- dndStartTime
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.dndStartTime.collect { time ->
                binding!!.tvDndStart.text = time
            }
        }

        // DND end time text <- dndEndTime
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.dndEndTime.collect { time ->
                binding!!.tvDndEnd.text = time
            }
        }

        // --- User actions -> view model ---

        // Habit reminder switch
        binding!!.switchHabitWindowReminder.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isUpdatingSwitches) return@setOnCheckedChangeListener
            // The setting is saved whatever the user answers to the permission prompt.
            if (isChecked) requestNotificationPermission()
            viewModel.setHabitWindowReminderEnabled(isChecked)
        }

        // Reminder minutes radio group
        binding!!.rgHabitWindowReminderMinutes.setOnCheckedChangeListener { _: RadioGroup, checkedId: Int ->
            if (isUpdatingSwitches) return@setOnCheckedChangeListener
            // Unknown ids, such as -1 when the group has no checked button, map to 30.
            val minutes = when (checkedId) {
                R.id.rb_60min -> 60
                R.id.rb_15min -> 15
                R.id.rb_30min -> 30
                else -> 30
            }
            viewModel.setHabitWindowReminderMinutes(minutes)
        }

        // Daily summary switch
        binding!!.switchDailySummary.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isUpdatingSwitches) return@setOnCheckedChangeListener
            if (isChecked) requestNotificationPermission()
            viewModel.setDailySummaryEnabled(isChecked)
        }

        // Daily summary time row -> time picker
        binding!!.layoutDailySummaryTime.setOnClickListener {
            // Reads the flow's current value at click time, so the picker opens on the saved time.
            viewModel.dailySummaryTime.value.let {
                showTimePicker(it, DailySummaryTimeCallback(this))
            }
        }

        // DND switch
        binding!!.switchDnd.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isUpdatingSwitches) return@setOnCheckedChangeListener
            // Unlike the other two switches, turning DND on requests no permission.
            viewModel.setDndEnabled(isChecked)
        }

        // DND start row -> time picker
        binding!!.layoutDndStart.setOnClickListener {
            viewModel.dndStartTime.value.let {
                showTimePicker(it, DndStartTimeCallback(this))
            }
        }

        // DND end row -> time picker
        binding!!.layoutDndEnd.setOnClickListener {
            viewModel.dndEndTime.value.let {
                showTimePicker(it, DndEndTimeCallback(this))
            }
        }
    }

    internal fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
        // versions there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

        val granted = ContextCompat.checkSelfPermission(
            requireContext(),
            "android.permission.POST_NOTIFICATIONS"
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) return

        // True after an earlier denial, so a dialog explains the need before asking again; Cancel
        // leaves the permission unrequested.
        if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
            AlertDialog.Builder(requireContext())
                .setTitle("需要通知权限")
                .setMessage("开启通知提醒需要系统通知权限，用于习惯打卡与每日摘要等推送。")
                .setPositiveButton("授予") { _, _ ->
                    permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else {
            // Covers the first request, and the case where the system will no longer prompt, in
            // which the launcher reports a denial without showing anything.
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }
    }

    // Parses "HH:mm", falling back to 08:00
    internal fun showTimePicker(time: String, callback: (String) -> Unit) {
        // Each part falls back separately: "21:05" gives 21 and 5, "ab:30" gives 8 and 30, and "7"
        // or "1:2:3" give 8:00.
        val parts = time.split(":")
        val (hour, minute) = if (parts.size == 2) {
            (parts[0].toIntOrNull() ?: 8) to (parts[1].toIntOrNull() ?: 0)
        } else 8 to 0
        // Opens in 24-hour mode. The result is zero-padded with Locale.US so its digits stay
        // ASCII, e.g. 7 and 5 become "07:05", which matches the format parsed above.
        TimePickerDialog(requireContext(), { _, hourOfDay, minuteOfHour ->
            callback(String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour))
        }, hour, minute, true).show()
    }
}
