/*
 * Describes how often something repeats, as one of six variants that can each be written to and
 * rebuilt from an Android Parcel. Each variant writes its Int fields in declaration order, and any
 * list goes out as its size followed by each element. Its CREATOR must read the values back in
 * exactly that order. The parcel holds no tag naming the variant, so the reader must already know
 * which variant's CREATOR to use.
 */
package com.landevia.todo.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 周期配置 sealed classes
 */
sealed class CycleConfig : Parcelable {
    
    /**
     * 每日重复
     */
    data class Daily(val dummy: Int) : CycleConfig() {
        override fun describeContents(): Int = 0
        /**
         * Only dummy is written, so createFromParcel must read exactly one Int and nothing more.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(dummy)
        }
        
        /**
         * Naming the companion object CREATOR gives the class the static CREATOR field that
         * Android looks up when it unparcels a Parcelable.
         */
        companion object CREATOR : Parcelable.Creator<Daily> {
            override fun createFromParcel(parcel: Parcel): Daily = Daily(parcel.readInt())
            override fun newArray(size: Int): Array<Daily?> = arrayOfNulls(size)
        }
    }
    
    /**
     * 每周固定日
     * @param days 星期几
     */
    data class WeeklyFixed(val days: List<Int>) : CycleConfig() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The size goes out first so the reader knows how many Ints follow. For example, days
            // [1, 3, 5] is written as 3, 1, 3, 5.
            dest.writeInt(days.size)
            days.forEach { dest.writeInt(it) }
        }
        
        companion object CREATOR : Parcelable.Creator<WeeklyFixed> {
            override fun createFromParcel(parcel: Parcel): WeeklyFixed {
                // A size of zero leaves the list empty, because repeat runs no times for a count
                // of zero or less.
                val size = parcel.readInt()
                val days = mutableListOf<Int>()
                repeat(size) { days.add(parcel.readInt()) }
                return WeeklyFixed(days)
            }
            override fun newArray(size: Int): Array<WeeklyFixed?> = arrayOfNulls(size)
        }
    }
    
    /**
     * 每周灵活频率
     * @param targetDays 本周目标天数
     */
    data class WeeklyFlexible(val targetDays: Int) : CycleConfig() {
        override fun describeContents(): Int = 0
        /**
         * The whole parcel for this variant is one Int, so its layout is the same as Daily's.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(targetDays)
        }
        
        companion object CREATOR : Parcelable.Creator<WeeklyFlexible> {
            override fun createFromParcel(parcel: Parcel): WeeklyFlexible = WeeklyFlexible(parcel.readInt())
            override fun newArray(size: Int): Array<WeeklyFlexible?> = arrayOfNulls(size)
        }
    }
    
    /**
     * 每月固定日
     * @param days 每月第几天
     */
    data class MonthlyFixed(val days: List<Int>) : CycleConfig() {
        override fun describeContents(): Int = 0
        /**
         * This layout is the same as WeeklyFixed's. The same bytes could be read by either
         * CREATOR, so the caller's choice of CREATOR decides the variant.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(days.size)
            days.forEach { dest.writeInt(it) }
        }
        
        companion object CREATOR : Parcelable.Creator<MonthlyFixed> {
            override fun createFromParcel(parcel: Parcel): MonthlyFixed {
                val size = parcel.readInt()
                val days = mutableListOf<Int>()
                repeat(size) { days.add(parcel.readInt()) }
                return MonthlyFixed(days)
            }
            override fun newArray(size: Int): Array<MonthlyFixed?> = arrayOfNulls(size)
        }
    }
    
    /**
     * 每月灵活频率
     * @param targetDays 本月目标天数
     */
    data class MonthlyFlexible(val targetDays: Int) : CycleConfig() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(targetDays)
        }
        
        companion object CREATOR : Parcelable.Creator<MonthlyFlexible> {
            override fun createFromParcel(parcel: Parcel): MonthlyFlexible = MonthlyFlexible(parcel.readInt())
            override fun newArray(size: Int): Array<MonthlyFlexible?> = arrayOfNulls(size)
        }
    }
    
    /**
     * 自定义循环
     * @param cycleLength 循环天数
     * @param activeDays 执行日索引
     */
    data class CustomCycle(val cycleLength: Int, val activeDays: List<Int>) : CycleConfig() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // cycleLength is written before the list's size and elements. For example,
            // CustomCycle(7, [0, 2]) is written as 7, 2, 0, 2.
            dest.writeInt(cycleLength)
            dest.writeInt(activeDays.size)
            activeDays.forEach { dest.writeInt(it) }
        }
        
        companion object CREATOR : Parcelable.Creator<CustomCycle> {
            override fun createFromParcel(parcel: Parcel): CustomCycle {
                // The reads follow the write order: cycleLength first, then the count, then that
                // many indices.
                val cycleLength = parcel.readInt()
                val size = parcel.readInt()
                val days = mutableListOf<Int>()
                repeat(size) { days.add(parcel.readInt()) }
                return CustomCycle(cycleLength, days)
            }
            override fun newArray(size: Int): Array<CustomCycle?> = arrayOfNulls(size)
        }
    }
}
