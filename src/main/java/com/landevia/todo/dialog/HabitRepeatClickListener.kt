/*
 * Handles taps on one repeat option of a RepeatAdvancedDialog, chosen by index. "Daily" confirms
 * at once and closes the dialog. Each other choice opens a sub-dialog seeded from the dialog's
 * current values, whose listener wraps the same dialog to carry the result back.
 */
package com.landevia.todo.dialog

import android.view.View
import app.dialog.FlexibleDaysDialog
import app.dialog.HabitCycleDialog
import app.dialog.RepeatAdvancedDialog
import app.dialog.MonthlyFixedDialog
import app.dialog.RepeatDaysDialog

class HabitRepeatClickListener(private val dialog: RepeatAdvancedDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> { // 每天
                // Daily needs no further input, so the choice is confirmed and the dialog closed
                // straight away.
                dialog.onConfirm("daily", "", 7, 0)
                dialog.dismiss()
            }
            // The previous selection is only pre-filled when the current mode matches.
            1 -> RepeatDaysDialog(if (dialog.frequency == "weekly_fixed") dialog.repeatDays else "", WeeklyFixedListener(dialog))
                .show(dialog.requireActivity().supportFragmentManager, "HabitRepeatDialog")
            // Weekly flexible caps the count at 7, while monthly flexible below caps it at 31.
            // dayCount is passed whatever the current mode is, unlike repeatDays.
            2 -> FlexibleDaysDialog("每周不固定", dialog.dayCount, 7, WeeklyFlexibleListener(dialog))
                .show(dialog.requireActivity().supportFragmentManager, "HabitFlexibleDaysDialog")
            3 -> MonthlyFixedDialog(if (dialog.frequency == "monthly_fixed") dialog.repeatDays else "", MonthlyFixedListener(dialog))
                .show(dialog.requireActivity().supportFragmentManager, "HabitMonthlyFixedDialog")
            4 -> FlexibleDaysDialog("每月不固定", dialog.dayCount, 31, MonthlyFlexibleListener(dialog))
                .show(dialog.requireActivity().supportFragmentManager, "HabitFlexibleDaysDialog")
            else -> HabitCycleDialog(dialog.cycleDays, if (dialog.frequency == "cycle") dialog.repeatDays else "", CycleListener(dialog))
                .show(dialog.requireActivity().supportFragmentManager, "HabitCycleDialog")
        }
    }
}
