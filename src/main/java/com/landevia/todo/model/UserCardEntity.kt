/*
 * Stores one user card as a Room row in user_cards and passes it between components as a
 * Parcelable. writeToParcel and CREATOR must agree field by field: ints first, booleans as 0/1
 * ints, each nullable value as a presence flag with the value only when present, and createdAt
 * last.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

// UserCard 实体
@Entity(tableName = "user_cards")
data class UserCardEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val cardType: Int,
    val source: Int,
    val pointsCost: Int,
    val durationMinutes: Int,
    val isUsed: Boolean,
    val isExpired: Boolean,
    val expireAt: Long?,
    val usedAt: Long?,
    val lockSessionId: Int?,
    val createdAt: Long
) : Parcelable {
    /**
     * Id 0 counts as unset for Room's autoGenerate on insert; the defaults are a 15-minute
     * duration, no flags set, and the current time as createdAt.
     */
    constructor() : this(0, 0, 0, 0, 15, false, false, null, null, null, System.currentTimeMillis())

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(cardType)
        out.writeInt(source)
        out.writeInt(pointsCost)
        out.writeInt(durationMinutes)
        out.writeInt(if (isUsed) 1 else 0)
        out.writeInt(if (isExpired) 1 else 0)
        // Example: a null expireAt writes only 0; an expireAt of 5000 writes 1 and then the long
        // 5000, so the reader checks the flag before reading a long.
        if (expireAt != null) { out.writeInt(1); out.writeLong(expireAt) } else out.writeInt(0)
        if (usedAt != null) { out.writeInt(1); out.writeLong(usedAt) } else out.writeInt(0)
        if (lockSessionId != null) { out.writeInt(1); out.writeInt(lockSessionId) } else out.writeInt(0)
        out.writeLong(createdAt)
    }
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<UserCardEntity> {
            // Kotlin evaluates these arguments left to right, so the reads follow the write order
            // exactly.
            override fun createFromParcel(p: Parcel) = UserCardEntity(
                p.readInt(), p.readInt(), p.readInt(), p.readInt(), p.readInt(), p.readInt() != 0, p.readInt() != 0,
                if (p.readInt() != 0) p.readLong() else null, if (p.readInt() != 0) p.readLong() else null,
                if (p.readInt() != 0) p.readInt() else null, p.readLong(),
            )
            override fun newArray(size: Int) = arrayOfNulls<UserCardEntity>(size)
        }
    }
}
