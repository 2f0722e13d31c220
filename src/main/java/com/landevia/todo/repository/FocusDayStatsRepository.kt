/*
 * Counts focus days from every lock record: the days from the first record's day to today
 * inclusive, and the distinct days on which a record started, both on local calendar days.
 */
package com.landevia.todo.repository

import android.content.Context
import com.landevia.todo.database.AppDatabase
import java.util.concurrent.TimeUnit

/** 专注天数：首次专注至今的天数，及其中有专注记录的天数。 */
class FocusDayStatsRepository(context: Context) {
    private val dao = AppDatabase.getInstance(context.applicationContext).lockdownRecordDao()

    suspend fun getFocusDayStats(context: Context): Pair<Int, Int> {
        val records = dao.findOverlapping(0, Long.MAX_VALUE)
        if (records.isEmpty()) return 0 to 0
        // Adding the zone offset before dividing makes day numbers change at local midnight.
        val day = { t: Long -> TimeUnit.MILLISECONDS.toDays(t + java.util.TimeZone.getDefault().getOffset(t)) }
        val totalDays = (day(System.currentTimeMillis()) - day(records.first().startAt) + 1).toInt()
        return totalDays to records.map { day(it.startAt) }.distinct().size
    }
}
