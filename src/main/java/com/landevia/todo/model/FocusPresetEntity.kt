/*
 * Stores a focus preset and formats its timing for display. It can also travel between Android
 * components as a Parcel. writeToParcel and createFromParcel go through the fields in the same
 * order. Booleans are stored as 0 or 1 Ints.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 专注预设实体类
 */
data class FocusPresetEntity(
    val id: Int = 0,
    
    val name: String,
    
    val focusDuration: Int,
    
    val loopCount: Int,
    
    val restInterval: Int,
    
    val restPermissionWhitelist: Boolean,
    
    val createdAt: Long = System.currentTimeMillis(),
    
    val sortOrder: Int = 0,
    
    val showOnHome: Boolean = false,

    val serverId: String? = null,

    val syncClientId: Long? = null
) : Parcelable {
    
    fun getDurationText(): String {
        // With focusDuration 25, loopCount 4 and restInterval 5, this gives "25分钟 × 4次 | 休息5分钟". A
        // loopCount of 1 or less shows only "25分钟" and leaves out the rest interval.
        return if (loopCount > 1) {
            "$focusDuration${"分钟"} × $loopCount${"次"} | ${"休息"}$restInterval${"分钟"}"
        } else {
            "$focusDuration${"分钟"}"
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(focusDuration)
        dest.writeInt(loopCount)
        dest.writeInt(restInterval)
        dest.writeInt(if (restPermissionWhitelist) 1 else 0)
        dest.writeLong(createdAt)
        dest.writeInt(sortOrder)
        dest.writeInt(if (showOnHome) 1 else 0)
        // writeString accepts null, so serverId needs no presence flag, unlike syncClientId below.
        dest.writeString(serverId)
        // 可空字段先写入存在标记
        if (syncClientId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(syncClientId)
        }
    }

    companion object CREATOR : Parcelable.Creator<FocusPresetEntity> {
        /**
         * Arguments are read in constructor order, which must match writeToParcel. A null name
         * makes the !! throw.
         */
        override fun createFromParcel(p: Parcel) = FocusPresetEntity(
            p.readInt(), p.readString()!!, p.readInt(), p.readInt(), p.readInt(), p.readInt() != 0, p.readLong(), p.readInt(),
            p.readInt() != 0, p.readString(), if (p.readInt() != 0) p.readLong() else null,
        )
        override fun newArray(size: Int) = arrayOfNulls<FocusPresetEntity>(size)
    }
}
