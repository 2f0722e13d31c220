/*
 * Rebuilds a CycleConfig.CustomCycle from a Parcel by reading an interval int, then a count, then
 * that many ints, so the writing side must use exactly this order.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

class CustomCycleCreator : Parcelable.Creator<CycleConfig.CustomCycle> {
    override fun createFromParcel(parcel: Parcel): CycleConfig.CustomCycle {
        val intervalDays: Int = parcel.readInt()
        val size: Int = parcel.readInt()
        val dates: MutableList<Int> = ArrayList<Int>(size)
        // A count of zero gives an empty date list.
        for (i in 0 until size) {
            dates.add(parcel.readInt())
        }
        return CycleConfig.CustomCycle(intervalDays, dates)
    }

    override fun newArray(size: Int): Array<CycleConfig.CustomCycle?>? {
        return arrayOfNulls<CycleConfig.CustomCycle>(size)
    }
}
