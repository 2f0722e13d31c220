/*
 * Holds one page of a study room's leaderboard as Gson maps it: room summary, ranked entries,
 * caller's rank, focusing count, an optional unread announcement, and paging fields.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * Paging defaults to page 1, size 50, no further pages.
 */
data class StudyRoomLeaderboardDto(
    val room: StudyRoomSummaryDto,
    val entries: List<StudyRoomLeaderboardEntryDto>,
    val myRank: Int?,
    val focusingCount: Int?,
    val unreadAnnouncement: StudyRoomAnnouncementDto? = null,
    @SerializedName("hasUnreadAnnouncements")
    val hasUnreadAnnouncements: Boolean? = null,
    val page: Int = 1,
    val size: Int = 50,
    val totalElements: Int = 0,
    val hasMore: Boolean = false
)
