/*
 * Computes day starts, day offsets and yyyy-MM-dd strings in the fixed Asia/Shanghai zone,
 * whatever the device's own zone is. The many start-of-today accessors all call startOfDay with
 * the current clock, so they all return the same midnight value. BEIJING_TZ and zone both return
 * the one timeZone instance.
 */
package app.lockdown

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Day boundaries, day arithmetic and date strings in the app's time zone (Beijing). */
object DateUtils {
    val timeZone: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")

    /**
     * Sets a calendar in that zone to the instant and zeroes the hour, minute, second and
     * millisecond, so 16:30 local time becomes 00:00 of the same day.
     */
    fun startOfDay(millis: Long): Long = Calendar.getInstance(timeZone).apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun today(): Long = startOfDay(System.currentTimeMillis())

    fun startOfToday(): Long = today()

    /** Callers compare start-of-day dates with it, so it is today's start. */
    fun now(): Long = today()

    /**
     * Adds calendar days rather than fixed milliseconds, so month ends roll over and negative
     * counts go back; the last day of a month plus 1 gives the 1st of the next month.
     */
    fun addDays(day: Long, days: Int): Long = Calendar.getInstance(timeZone).apply { timeInMillis = day; add(Calendar.DAY_OF_MONTH, days) }.timeInMillis

    /** 1 = Monday .. 7 = Sunday. */
    fun weekday(day: Long): Int = (Calendar.getInstance(timeZone).apply { timeInMillis = day }.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    /** Start of today, in millis. */
    fun todayStartMillis(): Long = today()

    /** Oldest day (yyyy-MM-dd) whose app usage is kept: a week back from today. */
    fun earliestAllowedDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = this@DateUtils.timeZone }
        .format(Calendar.getInstance(timeZone).apply { add(Calendar.DAY_OF_YEAR, -7) }.time)

    val BEIJING_TZ: TimeZone get() = timeZone
    val zone: TimeZone get() = BEIJING_TZ

    fun todayStartTimeMs(): Long = today()

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    fun todayDateString(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = BEIJING_TZ }.format(System.currentTimeMillis())
}
