package app.ui

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentResultListener
import app.lockdown.DateUtils
import com.landevia.todo.AddTodoDialogFragment

class DialogResultListener(val dialog: AddTodoDialogFragment, val kind: Int) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        // A missing date_ms key reads as 0L.
        val selected = result.getLong("date_ms", 0L)
        when (kind) {
            0 -> {
                if (DateUtils.startOfDay(selected) < DateUtils.today()) {
                    Toast.makeText(dialog.requireContext(), "不能选择历史日期", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.startDate = selected
                    dialog.binding.rootLayout.text = AddTodoDialogFragment.formatDate(dialog.startDate)
                }
            }
            1 -> {
                val editing = dialog.editingSeries
                val repeatEnabled = editing?.repeatDays?.isNotEmpty() == true
                // With no series being edited, repeatEnabled is false, so only the plain
                // not-before-today check applies.
                val repeatStart = DateUtils.startOfDay(editing?.repeatStartDate ?: 0L)
                val todayStart = DateUtils.today()
                // A repeating series that already started in the past may keep its original start date.
                val allowHistoricalRepeatStart = repeatEnabled && repeatStart < todayStart
                val selectedDay = DateUtils.startOfDay(selected)
                if (allowHistoricalRepeatStart) {
                    // Example: for a series that started three days ago, that exact day or any day
                    // from today on is accepted, while a day two days ago is rejected.
                    if (selectedDay != repeatStart && DateUtils.startOfDay(selectedDay) < DateUtils.today()) {
                        Toast.makeText(dialog.requireContext(), "不能选择历史日期，只能选择原开始日期或今天及以后的日期", Toast.LENGTH_SHORT).show()
                        return
                    }
                } else if (DateUtils.startOfDay(selectedDay) < DateUtils.today()) {
                    Toast.makeText(dialog.requireContext(), "开始日期不能早于今天", Toast.LENGTH_SHORT).show()
                    return
                }
                dialog.repeatStartDate = selected
                dialog.binding.secondDivider.text = AddTodoDialogFragment.formatDate(dialog.repeatStartDate)
            }
            else -> {
                // Compared by day against the current repeatStartDate, so an end equal to the
                // start passes; today is not checked here.
                if (DateUtils.startOfDay(selected) < DateUtils.startOfDay(dialog.repeatStartDate)) {
                    Toast.makeText(dialog.requireContext(), "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.repeatEndDate = selected
                    dialog.binding.repeatEndButton.text = AddTodoDialogFragment.formatDate(dialog.repeatEndDate)
                }
            }
        }
    }
}
