package app.lockdown

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Day boundaries and date strings in the app's time zone (Beijing). */
object DateUtils {
    val timeZone: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")

    /** Start of today, in millis. */
    fun todayStartMillis(): Long = Calendar.getInstance(timeZone).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun today(): Long = todayStartMillis()

    fun startOfDay(millis: Long): Long = Calendar.getInstance(timeZone).apply {
        timeInMillis = millis; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Oldest day (yyyy-MM-dd) whose app usage is kept: a week back from today. */
    fun earliestAllowedDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = this@DateUtils.timeZone }
        .format(Calendar.getInstance(timeZone).apply { add(Calendar.DAY_OF_YEAR, -7) }.time)

    val BEIJING_TZ: TimeZone get() = timeZone
    val zone: TimeZone get() = BEIJING_TZ

    fun todayStartTimeMs(): Long = Calendar.getInstance(BEIJING_TZ).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun todayDateString(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = BEIJING_TZ }.format(System.currentTimeMillis())
}
