/*
 * Rebuilds a CycleConfig.WeeklyFixed from a Parcel holding a count followed by that many day ints,
 * read in that order; a count of zero yields an empty day list.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

class WeeklyFixedCreator : Parcelable.Creator<CycleConfig.WeeklyFixed> {
    override fun createFromParcel(parcel: Parcel): CycleConfig.WeeklyFixed {
        val size: Int = parcel.readInt()
        val days: MutableList<Int> = ArrayList<Int>(size)
        for (i in 0 until size) {
            days.add(parcel.readInt())
        }
        return CycleConfig.WeeklyFixed(days)
    }

    override fun newArray(size: Int): Array<CycleConfig.WeeklyFixed?>? {
        return arrayOfNulls<CycleConfig.WeeklyFixed>(size)
    }
}
