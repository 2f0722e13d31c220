package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * 待办事项实体
 */
@Parcelize
@Entity(tableName = "todos")
data class TodoEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val title: String,
    val priority: Int,
    val important: Boolean,
    val urgent: Boolean,
    val date: Long,
    val repeatDays: String,
    val repeatStartDate: Long,
    val repeatEndDate: Long,
    val repeatGroupId: Long,
    val parentId: Int? = null,
    val isCompleted: Boolean,
    val createdAt: Long,
    val lastModified: Long // 本地修改时间
) : Parcelable
