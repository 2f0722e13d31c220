package com.landevia.todo

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.lockdown.DateUtils

class TodoLoadRunnable(private val fragment: TodoFragment, private val kind: Int) : Runnable {
        override fun run() {
            when (kind) {
                0 -> {
                    fragment.updateQuadrantHeight()
                    // 选中第二个标签时刷新任务
                    if (fragment.binding.tabMode.selectedTabPosition == 1) {
                        fragment.refreshTasks()
                    }
                }
                else -> {
                    // 重新计算高度并确保获取最新数据
                    fragment.updateQuadrantHeight()
                    // A zero height means the container has not been measured yet, so this run
                    // does nothing and nothing here schedules a retry.
                    if (fragment.binding.glQuadrantContainer.height > 0) {
                        val lifecycleOwner = fragment.viewLifecycleOwner
                        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            // 在加载任务数据前明确初始化所有四个象限
                            val startOfDayMillis = DateUtils.startOfDay(fragment.selectedDate)
                            // Each of the four slots is initialised only when null, so repeated
                            // runs keep the adapters that already exist.
                            fragment.apply {
                                if (quadrantAdapters[0] == null) { initQuadrant(0) }
                                if (quadrantAdapters[1] == null) { initQuadrant(1) }
                                if (quadrantAdapters[2] == null) { initQuadrant(2) }
                                if (quadrantAdapters[3] == null) { initQuadrant(3) }
                            }
                            // The day start is computed before the launch, so the coroutine loads
                            // the date that was selected when run() executed.
                            fragment.lifecycleScope.launch {
                                // 使用可取消的作用域加载任务
                                fragment.loadQuadrantTasks(startOfDayMillis)
                            }
                        }
                    }
                }
            }
        }
    }
