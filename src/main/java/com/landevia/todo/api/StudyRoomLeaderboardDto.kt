package com.landevia.todo.api

import h4.b_2

/**
 * Nullable fields hold a value only when the response provides one. The defaults page 1, size 50,
 * total 0 and hasMore false stand in when paging fields are absent.
 */
data class StudyRoomLeaderboardDto(
    val room: StudyRoomSummaryDto,
    val entries: List<StudyRoomLeaderboardEntryDto>,
    val myRank: Int?,
    val focusingCount: Int?,
    val unreadAnnouncement: StudyRoomAnnouncementDto? = null,
    @b_2("hasUnreadAnnouncements")
    val hasUnreadAnnouncements: Boolean? = null,
    val page: Int = 1,
    val size: Int = 50,
    val totalElements: Int = 0,
    val hasMore: Boolean = false
)
