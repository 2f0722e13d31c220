/*
 * Builds Calendar values in DateUtils.timeZone: one helper limits a time to optional bounds, the
 * other turns hyphen-separated year-month-day text into midnight of that day.
 */
package app.dialog

import app.lockdown.DateUtils
import java.util.Calendar

/** 将 Calendar 按 [minMillis, maxMillis] 范围裁剪 */
fun clampCalendar(cal: Calendar, minMillis: Long?, maxMillis: Long?): Calendar {
    var millis = cal.timeInMillis
    if (minMillis != null && millis < minMillis) millis = minMillis
    if (maxMillis != null && millis > maxMillis) millis = maxMillis
    // A new Calendar is returned and the input is left unchanged; a null bound is skipped.
    return Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = millis }
}

/** 从 "yyyy-M-d" 字符串解析为 Calendar */
fun parseDate(s: String?): Calendar? {
    // Null, blank or non-numeric parts give null instead of throwing.
    if (s.isNullOrBlank()) return null
    val parts = s.split("-")
    val y = parts.getOrNull(0)?.toIntOrNull() ?: return null
    val mo = parts.getOrNull(1)?.toIntOrNull() ?: return null
    val d = parts.getOrNull(2)?.toIntOrNull() ?: return null
    return Calendar.getInstance(DateUtils.timeZone).apply {
        set(y, mo - 1, d, 0, 0, 0); set(Calendar.MILLISECOND, 0)
    }
}
