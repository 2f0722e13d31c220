package com.landevia.todo.dialog

import android.view.View
import app.dialog.FlexibleDaysDialog
import app.dialog.HabitCycleDialog
import com.landevia.todo.dialog.HabitRepeatAdvancedDialog
import app.dialog.MonthlyFixedDialog
import app.dialog.RepeatDaysDialog

class HabitRepeatClickListener(private val dialog: HabitRepeatAdvancedDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> { // 每天
                // Daily means every weekday, so the day count is 7 and no day list is needed; this
                // option returns at once instead of opening a sub-dialog.
                dialog.onRepeatSelected("daily", "", 7, 0)
                dialog.dismiss()
            }
            1 -> { // 每周固定
                // The previous day selection is only pre-filled when the current mode matches;
                // otherwise the picker starts empty.
                RepeatDaysDialog(if (dialog.currentFrequency == "weekly_fixed") dialog.currentDays else ""
                ) { days ->
                    dialog.currentFrequency = "weekly_fixed"
                    dialog.currentDays = days
                    dialog.currentDayCount = 7
                    dialog.updateViews()
                }.show(dialog.requireActivity().supportFragmentManager, "HabitRepeatDialog")
            }
            2 -> { // 每周不固定
                FlexibleDaysDialog("每周不固定", dialog.currentDayCount, 7
                ) { weekDates ->
                    dialog.currentFrequency = "weekly_flexible"
                    // Flexible modes store chosen dates as a comma-separated list, with the day
                    // count equal to how many were picked.
                    dialog.currentDays = weekDates.joinToString(",") { it.toString() }
                    dialog.currentDayCount = weekDates.size
                    dialog.updateViews()
                }.show(dialog.requireActivity().supportFragmentManager, "HabitFlexibleDaysDialog")
            }
            3 -> { // 每月固定
                MonthlyFixedDialog(if (dialog.currentFrequency == "monthly_fixed") dialog.currentDays else ""
                ) { days ->
                    dialog.currentFrequency = "monthly_fixed"
                    dialog.currentDays = days
                    // A fixed monthly pattern records 31 as the day count regardless of which days
                    // are chosen.
                    dialog.currentDayCount = 31
                    dialog.updateViews()
                }.show(dialog.requireActivity().supportFragmentManager, "HabitMonthlyFixedDialog")
            }
            4 -> { // 每月不固定
                FlexibleDaysDialog("每月不固定", dialog.currentDayCount, 31
                ) { monthDates ->
                    dialog.currentFrequency = "monthly_flexible"
                    dialog.currentDays = monthDates.joinToString(",") { it.toString() }
                    dialog.currentDayCount = monthDates.size
                    dialog.updateViews()
                }.show(dialog.requireActivity().supportFragmentManager, "HabitFlexibleDaysDialog")
            }
            else -> { // 循环
                HabitCycleDialog(dialog.currentCycleDays, if (dialog.currentFrequency == "cycle") dialog.currentDays else ""
                ) { consecutive, restDays ->
                    dialog.currentFrequency = "cycle"
                    dialog.currentCycleDays = consecutive
                    dialog.currentDays = restDays
                    // A non-numeric consecutive-day value gives a count of 2.
                    dialog.currentDayCount = consecutive.toIntOrNull() ?: 2
                    dialog.updateViews()
                }.show(dialog.requireActivity().supportFragmentManager, "HabitCycleDialog")
            }
        }
    }
}
