package app.lockdown

import java.util.Calendar
import java.util.TimeZone

/** Day arithmetic in the app's fixed zone (China time), whatever the device zone. */
object DateUtils {
    val timeZone: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")

    fun startOfDay(millis: Long): Long = Calendar.getInstance(timeZone).apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun today(): Long = startOfDay(System.currentTimeMillis())

    /** Callers compare start-of-day dates with it, so it is today's start. */
    fun now(): Long = today()

    fun addDays(day: Long, days: Int): Long = Calendar.getInstance(timeZone).apply { timeInMillis = day; add(Calendar.DAY_OF_MONTH, days) }.timeInMillis

    /** 1 = Monday .. 7 = Sunday. */
    fun weekday(day: Long): Int = (Calendar.getInstance(timeZone).apply { timeInMillis = day }.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
}
