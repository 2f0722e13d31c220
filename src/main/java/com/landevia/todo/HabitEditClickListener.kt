/*
 * Dispatches taps on HabitEditFragment by id: back navigation, icon and colour pickers, saving,
 * and dialogs for repeat rules, time window, start date and end date. Each dialog is built from
 * the fragment's current values plus a callback the fragment supplies, so results return through
 * that callback, not through this listener.
 */
package com.landevia.todo

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.dialog.ColorPickerDialog
import com.landevia.todo.dialog.IconPickerDialog
import database.AppDatabaseHolder
import app.dialog.RepeatAdvancedDialog
import app.dialog.TimeWindowDialog
import kotlinx.coroutines.launch
import java.util.Calendar
import app.lockdown.DateUtils

class HabitEditClickListener(val f: HabitEditFragment, val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> f.findNavController().popBackStack()
            1 -> IconPickerDialog(f.onIconSelected()).show(f.requireActivity().supportFragmentManager, "iconPicker")
            2 -> ColorPickerDialog(f.onColorSelected()).show(f.requireActivity().supportFragmentManager, "colorPicker")
            3 -> {
                val name = f.binding.etName.text.toString().trim()
                // A blank trimmed name marks the field with an error and stops before any save is
                // launched.
                if (name.isEmpty()) {
                    f.binding.etName.error = "请输入习惯名称"
                    return
                }
                f.lifecycleScope.launch { f.saveHabit(name) }
            }
            4 -> RepeatAdvancedDialog(f.frequency, f.repeatDays, f.frequencyCount, f.cycleDays, f.onRepeatConfirmed())
                .show(f.requireActivity().supportFragmentManager, "HabitRepeatAdvancedDialog")
            5 -> TimeWindowDialog(f.startDate, f.endDate, f.onTimeWindowConfirmed())
                .show(f.requireActivity().supportFragmentManager, "HabitTimeWindowDialog")
            6 -> {
                // 开始日期：打开日期选择器，默认=已选/当前
                val cur = if (f.startMillis > 0) f.startMillis else System.currentTimeMillis()
                // The same string is used as the first argument and as the fragment tag.
                AppDatabaseHolder.newInstance("habit_fragment_start_date", f.getString(R.string.habit_pick_start_date), cur)
                    .show(f.parentFragmentManager, "habit_fragment_start_date")
            }
            else -> {
                // 结束日期：打开日期选择器，默认=已选/开始日期后30天/当前
                val cur = when {
                    f.endMillis > 0 -> f.endMillis
                    f.startMillis > 0 -> Calendar.getInstance(DateUtils.zone).apply {
                        timeInMillis = f.startMillis
                        add(Calendar.DAY_OF_MONTH, 30)
                    }.timeInMillis
                    else -> System.currentTimeMillis()
                }
                AppDatabaseHolder.newInstance("habit_fragment_end_date", f.getString(R.string.habit_pick_end_date), cur)
                    .show(f.parentFragmentManager, "habit_fragment_end_date")
            }
        }
    }
}
