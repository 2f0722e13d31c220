/*
 * Rebuilds a CycleConfig.MonthlyFixed from a Parcel that holds a count followed by that many ints,
 * so the writing side must put the count first.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

/** 自定义 Parcelable 接口实现  */
class MonthlyFixedCreator : Parcelable.Creator<CycleConfig.MonthlyFixed> {
    override fun createFromParcel(parcel: Parcel): CycleConfig.MonthlyFixed {
        val size: Int = parcel.readInt()
        // Capacity is preset from the count; a count of zero yields an empty list.
        val dates: MutableList<Int> = ArrayList<Int>(size)
        for (i in 0 until size) {
            dates.add(parcel.readInt())
        }
        return CycleConfig.MonthlyFixed(dates)
    }

    override fun newArray(size: Int): Array<CycleConfig.MonthlyFixed?>? {
        return arrayOfNulls<CycleConfig.MonthlyFixed>(size)
    }
}
