/*
 * Turns a date picked in a DatePickerDialog into a zero-padded year-month-day label, stores it as
 * the view model's selected label and then calls loadDailyFocus.
 */
package app.model.wrapper

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.landevia.todo.statistics.StatsOverviewFragment
import com.landevia.todo.viewmodel.loadDailyFocus
import java.util.Locale

/** 日付選択ダイアログで選んだ日を日次集中の表示日に設定するリスナー */
class CumulativeStartDateListener(
    private val fragment: StatsOverviewFragment
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker, y: Int, m: Int, d: Int) {
        // DatePicker months start at zero, so m + 1 is needed: month index 0 is written as "01".
        val label = String.format(Locale.getDefault(), "%04d-%02d-%02d", y, m + 1, d)
        val vm = fragment.viewModel
        vm.mutableSelectedLabel.value = label
        vm.loadDailyFocus()
    }
}
