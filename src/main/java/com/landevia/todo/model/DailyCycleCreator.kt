/*
 * Rebuilds a CycleConfig.Daily from one int read off a Parcel, and makes null-filled arrays of the
 * requested size.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

class DailyCycleCreator : Parcelable.Creator<CycleConfig.Daily> {
    override fun createFromParcel(parcel: Parcel): CycleConfig.Daily {
        return CycleConfig.Daily(parcel.readInt())
    }

    override fun newArray(size: Int): Array<CycleConfig.Daily?>? {
        return arrayOfNulls<CycleConfig.Daily>(size)
    }
}
