package app.lockdown

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Day boundaries and date strings in the app's time zone (Beijing). */
object DateUtils {
    val BEIJING_TZ: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")
    val zone: TimeZone get() = BEIJING_TZ

    fun todayStartTimeMs(): Long = Calendar.getInstance(BEIJING_TZ).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun todayDateString(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = BEIJING_TZ }.format(System.currentTimeMillis())
}
