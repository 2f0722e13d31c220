/*
 * Decides whether a habit is due today in Beijing time. Start and end dates are checked first.
 * Then the frequency picks a rule: fixed weekdays or days of the month, a weekly or monthly count
 * target read from the check-in records, or a position in a repeating cycle. Any other frequency
 * is always due.
 */
package com.landevia.todo.utils

import app.lockdown.DateUtils
import app.todo.dao.HabitCheckInRecordDaoImpl
import com.landevia.todo.model.HabitEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Whether a habit is due on a day, following its frequency, start and end. */
object HabitCheckInUtils {
    /**
     * Builds a new formatter on each read, since SimpleDateFormat keeps mutable state.
     */
    val dateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DateUtils.BEIJING_TZ }

    /**
     * Parses a comma list such as "1, 3,x" into [1, 3], dropping blank and non-number parts.
     */
    private fun days(s: String) = s.split(",").mapNotNull { it.trim().toIntOrNull() }

    suspend fun isDueToday(habit: HabitEntity, repository: HabitCheckInRecordDaoImpl): Boolean {
        val today = DateUtils.todayStartTimeMs()
        val cal = Calendar.getInstance(DateUtils.BEIJING_TZ).apply { timeInMillis = today }
        // A start after the end of today hides the habit, but a start within today still counts.
        if (habit.startDate > 0 && habit.startDate >= today + 86400000L) return false
        // An end date at or after today's start keeps the habit due.
        if (habit.endDate > 0 && habit.endDate < today) return false
        // Flexible habits stay due until this week's or month's check-ins reach the target, and on a day already checked in.
        suspend fun flexible(field: Int): Boolean {
            val from = (cal.clone() as Calendar).apply {
                if (field == Calendar.DAY_OF_WEEK) { firstDayOfWeek = Calendar.MONDAY; set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) } else set(Calendar.DAY_OF_MONTH, 1)
            }.timeInMillis
            // Reads from the week's Monday, or the month's 1st, through the last millisecond of
            // today. Example: target 3 with check-ins on Monday and Tuesday and none yet on
            // Wednesday gives 2 distinct days < 3, so the habit is due.
            val records = repository.getRecordsInRange(habit.id, from, today + 86400000L - 1)
            return records.any { it.checkInDate >= today } || records.map { it.checkInDate }.distinct().size < habit.weeklyTarget
        }
        // For weekly_fixed, (d + 5) % 7 + 1 maps the Calendar weekday (Sunday 1 … Saturday 7) to
        // Monday 1 … Sunday 7, so Sunday 1 becomes 7. An empty day list means every day. For
        // monthly_fixed, the day of the month must be listed, so with no days listed it is never
        // due.
        return when (habit.frequency) {
            "weekly_fixed" -> habit.repeatDays.isEmpty() || ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) in days(habit.repeatDays)
            "monthly_fixed" -> cal.get(Calendar.DAY_OF_MONTH) in days(habit.repeatDays)
            "weekly_flexible" -> flexible(Calendar.DAY_OF_WEEK)
            "monthly_flexible" -> flexible(Calendar.DAY_OF_MONTH)
            "cycle" -> {
                // A cycle without a positive length is always due.
                if (habit.cycleLength <= 0) return true
                // Cuts the start back to the start of its day in Beijing time, so the difference
                // is whole days.
                val start = if (habit.startDate > 0) dateFormat.parse(dateFormat.format(habit.startDate))!!.time else today
                // Gives a cycle day from 1 to cycleLength; adding the length before the second
                // modulo keeps a negative difference in range. Example: length 3 and a start 5
                // days ago gives 5 % 3 = 2, so day 3.
                val day = (((today - start) / 86400000L) % habit.cycleLength + habit.cycleLength) % habit.cycleLength + 1
                habit.repeatDays.isEmpty() || day.toInt() in days(habit.repeatDays)
            }
            else -> true
        }
    }
}
