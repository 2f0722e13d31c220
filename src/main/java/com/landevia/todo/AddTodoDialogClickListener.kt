/*
 * Handles the buttons of the add-task dialog, with caseId choosing the branch. Cases 0 and 1 open
 * a date wheel that starts at the fragment's stored date. Case 2 opens the end-type chooser. Case
 * 3 checks the form and saves it. Case 3 checks in a fixed order (name, quadrant, repeat weekdays,
 * membership, date), and each failure shows a message and returns before any save starts. Any
 * other caseId only shows the freemium hint.
 */
package com.landevia.todo

import android.app.AlertDialog
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dialog.DateWheelDialogFragment
import kotlinx.coroutines.launch
import app.dialog.DatePickerController
import app.lockdown.DateUtils

/** 添加任务对话框中各按钮的点击处理。 */
class AddTodoDialogClickListener(val fragment: AddTodoDialogFragment, val caseId: Int) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when (caseId) {
            0 -> {
                // 选择任务日期
                val initialTime =
                    if (fragment.startDate > 0L) fragment.startDate else System.currentTimeMillis()
                // An unset startDate (0 or less) falls back to the current time. The same string
                // is passed to newInstance and used as the fragment tag.
                DateWheelDialogFragment.newInstance(
                    "todo_single_date",
                    fragment.getString(R.string.todo_pick_date),
                    initialTime,
                    DatePickerController.BASE_MILLIS
                ).show(fragment.childFragmentManager, "todo_single_date")
            }
            1 -> {
                // 选择重复任务的开始日期
                val initialTime =
                    if (fragment.repeatStartDate > 0L) fragment.repeatStartDate else System.currentTimeMillis()
                // Same fallback as case 0. The tag passed here is the one this dialog is shown
                // under, so it must stay matched with the tag given to show.
                DateWheelDialogFragment.newInstance(
                    "todo_repeat_start",
                    fragment.getString(R.string.todo_pick_repeat_start),
                    initialTime,
                    DatePickerController.BASE_MILLIS
                ).show(fragment.childFragmentManager, "todo_repeat_start")
            }
            2 -> {
                // 选择结束日期类型：持续 / 指定日期
                val labels = arrayOf("持续", "指定日期")
                // Item index 0 is 持续 and index 1 is 指定日期. The chosen index goes to
                // DialogActionListener case 0.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("选择结束日期类型")
                    .setItems(labels, DialogActionListener(0, fragment))
                    .show()
            }
            3 -> {
                // 校验输入并保存任务
                val b0 = fragment.binding

                // Surrounding whitespace is trimmed, so a name made only of spaces counts as empty
                // and sets the field error.
                val name = b0.settingsLayout.text?.toString()?.trim()
                if (name.isNullOrEmpty()) {
                    b0.settingsLayout.error = "请输入任务名称"
                    return
                }

                // The four radio buttons are checked in this order and the first checked one wins.
                // With none checked the result is -1.
                val matrixId = when {
                    b0.rbImportantUrgent.isChecked -> R.id.rb_important_urgent
                    b0.rbImportantNotUrgent.isChecked -> R.id.rb_important_not_urgent
                    b0.rbNotImportantUrgent.isChecked -> R.id.rb_not_important_urgent
                    b0.rbNotImportantNotUrgent.isChecked -> R.id.rb_not_important_not_urgent
                    else -> -1
                }
                if (matrixId == -1) {
                    Toast.makeText(fragment.requireContext(), "请选择四象限分类", Toast.LENGTH_SHORT).show()
                    return
                }

                // Both flags come from the chosen id. For example, rb_not_important_urgent gives
                // isImportant false and isUrgent true.
                val isImportant =
                    matrixId == R.id.rb_important_urgent ||
                            matrixId == R.id.rb_important_not_urgent
                val isUrgent =
                    matrixId == R.id.rb_important_urgent ||
                            matrixId == R.id.rb_not_important_urgent

                // 收集选中的重复星期
                val repeatDaysList = mutableListOf<Int>()
                // A checked iconView marks the task as repeating. The seven views map in order to
                // weekday numbers 1 to 7, so the list is always ascending.
                // DispatchingClickListener case 0 toggles their activated state. For a one-off
                // task the list stays empty.
                if (b0.iconView.isChecked) {
                    if (b0.titleLabel.isActivated) repeatDaysList.add(1)
                    if (b0.statusLabel.isActivated) repeatDaysList.add(2)
                    if (b0.detailLabel.isActivated) repeatDaysList.add(3)
                    if (b0.summaryLabel.isActivated) repeatDaysList.add(4)
                    if (b0.titleView.isActivated) repeatDaysList.add(5)
                    if (b0.subtitleLabel.isActivated) repeatDaysList.add(6)
                    if (b0.valueLabel.isActivated) repeatDaysList.add(7)

                    if (repeatDaysList.isEmpty()) {
                        Toast.makeText(fragment.requireContext(), "请至少选择一个重复日期", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // 非会员只能保存已有的重复任务
                    val context = fragment.requireContext()
                    // A non-member may save a repeating task only when editing an existing series
                    // (seriesId above 0) whose stored repeatDays are non-empty. Creating a
                    // repeating task, or turning a one-off into one, is refused.
                    if (!fragment.isMember) {
                        val selId = fragment.seriesId
                        val existSeries = fragment.editingSeries
                        if (selId <= 0L || existSeries == null || existSeries.repeatDays.isNullOrEmpty()) {
                            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.freemium_repeat_task_save_blocked), Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                }

                // 日期校验：编辑已开始的重复任务且未改动开始日期时不限制
                if (b0.iconView.isChecked) {
                    // return@run leaves only this block and skips the today check, while the plain
                    // return below ends onClick. The skip applies when editing a repeating series
                    // that started before today and whose start day is unchanged. For example, a
                    // series started three days ago saves as is, but moving its start to yesterday
                    // is refused.
                    run {
                        if (fragment.seriesId > 0L && fragment.editingSeries?.repeatDays?.isNotEmpty() == true) {
                            if (DateUtils.startOfDay(fragment.editingSeries!!.repeatStartDate) < DateUtils.today() &&
                                DateUtils.startOfDay(fragment.repeatStartDate) == DateUtils.startOfDay(fragment.editingSeries!!.repeatStartDate)) {
                                return@run
                            }
                        }
                        if (DateUtils.startOfDay(fragment.repeatStartDate) < DateUtils.today()) {
                            Toast.makeText(fragment.requireContext(), "开始日期不能早于今天", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                } else if (DateUtils.startOfDay(fragment.startDate) < DateUtils.today()) {
                    Toast.makeText(fragment.requireContext(), "任务日期不能早于今天", Toast.LENGTH_SHORT).show()
                    return
                }

                // A positive seriesId selects update over create. Both calls get the same four
                // values and run in lifecycleScope after onClick returns.
                if (fragment.seriesId > 0L) {
                    // 更新已有任务
                    fragment.lifecycleScope.launch {
                        fragment.saveExistingTask(name, repeatDaysList, isImportant, isUrgent)
                    }
                } else {
                    // 创建新任务
                    fragment.lifecycleScope.launch {
                        fragment.saveNewTask(name, repeatDaysList, isImportant, isUrgent)
                    }
                }
            }
            else -> {
                val hint = fragment.getString(R.string.freemium_repeat_task_hint)
                Toast.makeText(fragment.requireContext(), hint, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
