/*
 * Fills the add/edit dialog with an existing series looked up by fragment.seriesId. It reads the
 * series from the repository's seriesDao and stores it in fragment.editingSeries. It then sets the
 * title, the four priority buttons, and either the repeat controls or the single start date, and
 * ends with fragment.refreshUi(). A missing series or any exception shows a toast and dismisses
 * the dialog. editingSeries is assigned before the null check, so after a failed lookup it holds
 * null, which SaveTaskCoroutine tests.
 */
package com.landevia.todo

import android.widget.Toast

internal class LoadEditingDataCoroutine(
    private val fragment: AddTodoDialogFragment,
) {
    suspend operator fun invoke() {
        try {
            val series = fragment.repositoryLazy.value.seriesDao.getById(fragment.seriesId)
            fragment.editingSeries = series
            if (series == null) {
                Toast.makeText(fragment.context, "任务不存在", Toast.LENGTH_SHORT).show()
                fragment.dismiss()
                return
            }
            val fragmentBinding = fragment.binding
            fragmentBinding.settingsLayout.setText(series.title)
            // Exactly one of the four buttons ends up checked, because the four conditions cover
            // each important/urgent combination once.
            fragmentBinding.rbImportantUrgent.isChecked = series.important && series.urgent
            fragmentBinding.rbImportantNotUrgent.isChecked = series.important && !series.urgent
            fragmentBinding.rbNotImportantUrgent.isChecked = !series.important && series.urgent
            fragmentBinding.rbNotImportantNotUrgent.isChecked = !series.important && !series.urgent
            // An empty repeatDays string marks a one-off task; any other value is treated as a
            // repeating series.
            if (series.repeatDays.isNotEmpty()) {
                val weekdayTextViews = listOf(
                    fragmentBinding.titleLabel, fragmentBinding.statusLabel, fragmentBinding.detailLabel,
                    fragmentBinding.summaryLabel, fragmentBinding.titleView, fragmentBinding.subtitleLabel,
                    fragmentBinding.valueLabel,
                )
                // Every day view is deactivated and refreshed first, so no selection from an
                // earlier state survives.
                for (textView in weekdayTextViews) {
                    textView.isActivated = false
                    fragment.refreshDayView(textView)
                }
                // The flag is true only while the repeat switch is being set here.
                fragment.suppressRepeatToggle = true
                fragmentBinding.iconView.isChecked = true
                fragment.suppressRepeatToggle = false
                // repeatDays is a comma-separated list, and entries that are not integers are
                // dropped, so "1,3,x" gives [1, 3].
                val selectedDays = series.repeatDays.split(",").mapNotNull { it.toIntOrNull() }
                // Views are numbered 1 to 7 in list order; with selectedDays [1, 3, 7] the first,
                // third and seventh views are activated.
                for ((textView, day) in weekdayTextViews.mapIndexed { index, textView -> textView to index + 1 }) {
                    if (day in selectedDays) {
                        textView.isActivated = true
                        fragment.refreshDayView(textView)
                    }
                }
                fragment.repeatStartDate = series.repeatStartDate
                fragmentBinding.secondDivider.text =
                    AddTodoDialogFragment.formatDate(fragment.repeatStartDate)
                // A positive end date means the series ends, so hasRepeatEnd becomes 1; the save
                // coroutines read that flag to decide whether to send an end date.
                if (series.repeatEndDate > 0) {
                    fragment.hasRepeatEnd = 1
                    fragment.repeatEndDate = series.repeatEndDate
                    fragmentBinding.repeatEndButton.text =
                        AddTodoDialogFragment.formatDate(fragment.repeatEndDate)
                } else {
                    fragment.hasRepeatEnd = 0
                    fragmentBinding.repeatEndButton.text = "持续"
                }
            } else {
                fragment.startDate = series.repeatStartDate
                fragmentBinding.rootLayout.text = AddTodoDialogFragment.formatDate(fragment.startDate)
            }
            fragment.refreshUi()
        } catch (e: Exception) {
            Toast.makeText(
                fragment.context, "加载任务失败: ${e.message}", Toast.LENGTH_SHORT,
            ).show()
            fragment.dismiss()
        }
    }
}
