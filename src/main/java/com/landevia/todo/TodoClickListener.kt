package com.landevia.todo

import android.os.Bundle
import app.lockdown.DateUtils

class TodoClickListener(private val fragment: TodoFragment, private val action: Int) : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            when (action) {
                // 浮动按钮（添加按钮）：打开添加待办对话框
                0 -> {
                    // The selected date is reduced to the start of its day in milliseconds before
                    // it is passed on.
                    val startOfDayMillis = DateUtils.startOfDay(fragment.selectedDate)
                    val dialog = AddTodoDialogFragment().apply {
                        arguments = Bundle().apply {
                            putLong("arg_date", startOfDayMillis)
                            putLong("arg_series_id", 0L)
                        }
                        // When the dialog completes, the fragment's task list is reloaded.
                        onComplete = { fragment.refreshTasks() }
                    }
                    // Using childFragmentManager ties the dialog to this fragment rather than to
                    // the activity.
                    dialog.show(fragment.childFragmentManager, "AddTodoDialogFragment")
                }
                // 展开/收起日历
                else -> {
                    fragment.binding.calendarView.toggleExpanded()
                }
            }
        }
    }
