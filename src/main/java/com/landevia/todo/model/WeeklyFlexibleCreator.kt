/*
 * Rebuilds a CycleConfig.WeeklyFlexible from a single int read off a Parcel, and creates
 * null-filled arrays of the requested size.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

class WeeklyFlexibleCreator : Parcelable.Creator<CycleConfig.WeeklyFlexible> {
    override fun createFromParcel(parcel: Parcel): CycleConfig.WeeklyFlexible {
        return CycleConfig.WeeklyFlexible(parcel.readInt())
    }

    override fun newArray(size: Int): Array<CycleConfig.WeeklyFlexible?>? {
        return arrayOfNulls<CycleConfig.WeeklyFlexible>(size)
    }
}
