/*
 * Stores one lock-down session as a Parcelable Room row in lock_down_records, with its start and
 * end times, duration, unlock count and source.
 */
package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "lock_down_records")
data class LockDownRecordEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(index = true) val startAt: Long,
    val endAt: Long,
    val duration: Int,
    val unlockCount: Int,
    @ColumnInfo(index = true) val source: String,
    @ColumnInfo(index = true) val serverId: String? = null,
    @ColumnInfo(index = true) val syncClientId: Long? = null,
    val presetNameSnapshot: String? = null
) : Parcelable
