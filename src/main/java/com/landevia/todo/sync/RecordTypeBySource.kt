package com.landevia.todo.sync

/**
 * 根据 sync_source 决定上报的 record_type：
 *   - 包含 "schedule" → record_type="schedule_lock"
 *   - 其他            → record_type="focus"
 */
internal fun recordTypeBySource(src: String): String =
    if (src.contains("schedule")) "schedule_lock" else "focus"
