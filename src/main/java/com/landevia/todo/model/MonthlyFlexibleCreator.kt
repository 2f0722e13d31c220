/*
 * Rebuilds a CycleConfig.MonthlyFlexible from a single int read off a Parcel; newArray supplies
 * null-filled arrays of the requested size.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

class MonthlyFlexibleCreator : Parcelable.Creator<CycleConfig.MonthlyFlexible> {
    override fun createFromParcel(parcel: Parcel): CycleConfig.MonthlyFlexible {
        return CycleConfig.MonthlyFlexible(parcel.readInt())
    }

    override fun newArray(size: Int): Array<CycleConfig.MonthlyFlexible?>? {
        return arrayOfNulls<CycleConfig.MonthlyFlexible>(size)
    }
}
