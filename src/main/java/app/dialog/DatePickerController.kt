/*
 * Runs three NumberPickers (year, month, day) as one date selector, limited by optional min and
 * max epoch millis. The constructor sets the year range and month labels, then attaches one
 * PickerChangeListener to all three. Any scroll therefore reruns updateDays and then
 * clampToBounds. setDate loads a Calendar, getDateString clamps and formats the selection, and
 * getCalendar parses that string back to midnight. Every Calendar uses DateUtils.timeZone so
 * picker values and bound millis describe the same days.
 */
package app.dialog

import android.widget.NumberPicker
import app.lockdown.DateUtils
import com.landevia.todo.databinding.ViewDatePickerBinding
import java.util.Calendar
import java.util.Locale

class DatePickerController(
    pickerBinding: ViewDatePickerBinding,
    private val minDate: Long?,
    private val maxDate: Long?
) {
    companion object {
        /**
         * Midnight on 2020-01-01 in DateUtils.timeZone, computed once when the companion is first
         * loaded.
         */
        val BASE_MILLIS: Long = Calendar.getInstance(DateUtils.timeZone).apply {
            set(2020, 0, 1, 0, 0, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
    val yearPicker = pickerBinding.npYear as NumberPicker
    val monthPicker = pickerBinding.npMonth as NumberPicker
    val dayPicker = pickerBinding.npDay as NumberPicker

    init {
        val monthDisplay = (1..12).map { "${it}月" }.toTypedArray()
        val minCal = minDate?.let { Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = it } }
        // Without maxDate the upper year is 20 years from now.
        val maxCal = maxDate?.let { Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = it } }
            ?: Calendar.getInstance(DateUtils.timeZone).apply { add(Calendar.YEAR, 20) }

        // Without minDate the year wheel starts at 2020.
        val yearMin = minCal?.get(Calendar.YEAR) ?: 2020
        val yearMax = maxCal.get(Calendar.YEAR)

        yearPicker.minValue = yearMin
        // If maxDate falls in an earlier year than minDate, the range collapses to the single year
        // yearMin.
        yearPicker.maxValue = yearMax.coerceAtLeast(yearMin)
        yearPicker.wrapSelectorWheel = false

        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        // The label array needs one entry for each value in 1..12.
        monthPicker.displayedValues = monthDisplay
        monthPicker.wrapSelectorWheel = false

        // The day range stays as the layout defines it until updateDays runs, for example from
        // setDate.
        dayPicker.wrapSelectorWheel = false

        val listener = PickerChangeListener(this)
        yearPicker.setOnValueChangedListener(listener)
        monthPicker.setOnValueChangedListener(listener)
        dayPicker.setOnValueChangedListener(listener)
    }

    /** 根据 minDate/maxDate 裁剪当前选中值（包括单独改变年或月时） */
    fun clampToBounds() {
        maxDate?.let {
            val maxCal = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = it }
            val maxY = maxCal.get(Calendar.YEAR)
            val maxM = maxCal.get(Calendar.MONTH) + 1
            val maxD = maxCal.get(Calendar.DAY_OF_MONTH)
            // The order is year, then month, then the day range, then the day. Example: max
            // 2025-02-10 and selection 2025-05-31. The month becomes 2, updateDays cuts 31 to 28,
            // and then 28 becomes 10.
            if (yearPicker.value > maxY) yearPicker.value = maxY
            if (yearPicker.value == maxY && monthPicker.value > maxM) monthPicker.value = maxM
            updateDays(dayPicker.value) // 年月变更后重算日上限
            if (yearPicker.value == maxY && monthPicker.value == maxM && dayPicker.value > maxD) dayPicker.value = maxD
        }
        // The min block runs after the max block, so if the bounds cross, the min bound wins.
        minDate?.let {
            val minCal = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = it }
            val minY = minCal.get(Calendar.YEAR)
            val minM = minCal.get(Calendar.MONTH) + 1
            val minD = minCal.get(Calendar.DAY_OF_MONTH)
            if (yearPicker.value < minY) yearPicker.value = minY
            if (yearPicker.value == minY && monthPicker.value < minM) monthPicker.value = minM
            updateDays(dayPicker.value) // 年月变更后重算日上限
            if (yearPicker.value == minY && monthPicker.value == minM && dayPicker.value < minD) dayPicker.value = minD
        }
    }

    /** 根据选中的年月更新日上限，然后 clamp 当前日 */
    fun updateDays(dayValue: Int) {
        val y = yearPicker.value
        val m = monthPicker.value - 1
        // Only the month length is read, so the time-of-day left in cal does not matter. Example:
        // year 2024, month 2 gives 29.
        val cal = Calendar.getInstance(DateUtils.timeZone).apply { set(y, m, 1) }
        val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Example: day 31 with April selected becomes 30.
        val clamped = dayValue.coerceIn(1, maxDay)
        dayPicker.apply { minValue = 1; maxValue = maxDay; value = clamped }
    }

    /** 设置日历（不越界） */
    fun setDate(cal: Calendar) {
        // The year is forced into the wheel's range. The month needs no check because
        // Calendar.MONTH + 1 is always 1..12.
        val y = cal.get(Calendar.YEAR).coerceIn(yearPicker.minValue, yearPicker.maxValue)
        yearPicker.value = y
        val m = cal.get(Calendar.MONTH) + 1
        monthPicker.value = m
        updateDays(cal.get(Calendar.DAY_OF_MONTH))
        // The bounds are applied after the day range is set, so a date outside [minDate, maxDate]
        // is moved to the nearest allowed day.
        clampToBounds()
    }

    /** 获取选中日期字符串 */
    fun getDateString(): String {
        // Clamping before reading means the string respects the bounds even if no listener has
        // fired.
        clampToBounds()
        return "%04d-%02d-%02d".format(Locale.getDefault(), yearPicker.value, monthPicker.value, dayPicker.value)
    }

    /** 获取选中日期 Calendar */
    fun getCalendar(): Calendar {
        // Going through getDateString makes the returned Calendar clamped too; its time is
        // midnight with zero milliseconds.
        val parts = getDateString().split("-")
        return Calendar.getInstance(DateUtils.timeZone).apply {
            set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt(), 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
