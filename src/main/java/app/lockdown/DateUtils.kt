package app.lockdown

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The app's calendar: dates are reckoned in China time. */
object DateUtils {
    val timeZone: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")

    /** Start of today, in millis. */
    fun todayStartMillis(): Long = Calendar.getInstance(timeZone).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Oldest day (yyyy-MM-dd) whose app usage is kept: a week back from today. */
    fun earliestAllowedDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = this@DateUtils.timeZone }
        .format(Calendar.getInstance(timeZone).apply { add(Calendar.DAY_OF_YEAR, -7) }.time)
}
