/*
 * Loads one page of a study room's leaderboard and repaints the room detail screen from it: header
 * texts, the daily-requirement row, the filter tag, the focusing count, the rank tip, the entry
 * list, the role-dependent menu items and the announcement badge. With reset, or when nothing is
 * loaded yet, the page replaces the list; otherwise the entries already loaded are updated in
 * place by user id. The fragment state room, items, currentPage, hasMore and trackedIds is read
 * and written here. The success path touches views only while isAdded, since the request suspends.
 * refreshAnnouncementUnreadBadge runs only when the response carries no unread flag.
 */
package com.landevia.todo

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.api.StudyRoomLeaderboardDto
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto
import com.landevia.todo.studyroom.StudyRoom
import com.landevia.todo.util.withLoadingDialog
import kotlinx.coroutines.launch
import ui.showError

private suspend fun StudyRoomDetailFragment.refresh(
    showProgress: Boolean,
    page: Int,
    reset: Boolean
) {
    // Held as a block so the same request and update run either inside withLoadingDialog or bare.
    // Only the repository call is inside runCatching, so a request failure goes to showError
    // instead of being thrown.
    val loadBlock: suspend () -> Unit = {
        runCatching { repository.leaderboard(requireRoomId(), page, pageSize) }
            .onSuccess { data ->
            if (isAdded) {
                val oldRoom = room
                room = data.room
                repository.cacheLeaderboardRoomUpdate(data.room)
                // Modes are reapplied only when the same room comes back with one of the four mode
                // flags changed; the first load (oldRoom null) and a different room id skip it.
                if (oldRoom != null && oldRoom.id == data.room.id && (
                    oldRoom.modeOpen != data.room.modeOpen ||
                        oldRoom.modeSelfControl != data.room.modeSelfControl ||
                        oldRoom.modeImmersive != data.room.modeImmersive ||
                        oldRoom.includeFixedSchedule != data.room.includeFixedSchedule
                    )
                ) {
                    StudyRoom.applyModes(requireContext())
                }
                binding.tvDetailDesc.text = data.room.intro.orEmpty()
                binding.tvDetailName.text = data.room.name
                binding.tvJoinCode.text = data.room.joinCode
                binding.toolbar.title = ""
                val desc = data.room.intro
                // A null intro is shown as empty text, and the line is hidden when the intro is
                // null or blank.
                binding.tvDetailDesc.visibility = if (desc.isNullOrBlank()) View.GONE else View.VISIBLE
                binding.tvRoomMeta.text = getString(
                    R.string.study_room_room_meta,
                    data.room.memberCount,
                    data.room.maxMembers
                )
                val dailyMinMinutes = data.room.dailyMinMinutes
                if (dailyMinMinutes != null) {
                    binding.rowDailyRequired.visibility = View.VISIBLE
                    binding.tvDailyRequired.text = getString(
                        R.string.study_room_daily_requirement_on_detail,
                        dailyMinMinutes
                    )
                    // When dailyMinMinutes is null the whole row is hidden, so the edit button's
                    // visibility is left as it was.
                    val canEdit = data.room.myRole == "OWNER"
                    binding.btnEditDailyRequired.visibility = if (canEdit) View.VISIBLE else View.GONE
                } else {
                    binding.rowDailyRequired.visibility = View.GONE
                }
                // Clearing first keeps repeated refreshes from stacking a second tag chip.
                binding.llDetailTags.removeAllViews()
                data.room.filterSummary?.let { summary ->
                    val chip = android.widget.TextView(requireContext()).apply {
                        text = summary
                        setTextColor(android.graphics.Color.WHITE)
                        textSize = 11f
                        setBackgroundResource(R.drawable.bg_study_room_tag)
                        // dp to px: at density 2.0 this gives 16 px horizontal and 6 px vertical
                        // padding.
                        val h = (8 * resources.displayMetrics.density).toInt()
                        val v = (3 * resources.displayMetrics.density).toInt()
                        setPadding(h, v, h, v)
                        layoutParams = android.widget.LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = (6 * resources.displayMetrics.density).toInt()
                        }
                    }
                    binding.llDetailTags.addView(chip)
                }
                // A missing focusing count is shown as 0.
                binding.tvFocusingCount.text = getString(R.string.study_room_focusing_count, data.focusingCount ?: 0)
                binding.tvRankTip.text = data.myRank?.let {
                    getString(R.string.study_room_my_rank, it)
                } ?: getString(R.string.study_room_rank_unknown)

                if (reset) {
                    items.clear()
                    items.addAll(data.entries)
                    currentPage = data.page
                    hasMore = data.hasMore
                } else {
                    // A non-reset load into an empty list behaves like a reset.
                    if (items.isEmpty()) {
                        items.addAll(data.entries)
                        currentPage = data.page
                        hasMore = data.hasMore
                    } else {
                        // Refresh the already loaded entries in place, keyed by user.
                        val incomingMap: Map<Long, StudyRoomLeaderboardEntryDto> = data.entries.associateBy<StudyRoomLeaderboardEntryDto, Long, StudyRoomLeaderboardEntryDto>(StudyRoomLeaderboardEntryDto::userId, { it })
                        // Only users already in the list are updated, and their order is kept. If
                        // items holds users 1, 2, 3 and the page has 2 and 5, user 2 is replaced
                        // and user 5 is not added; currentPage stays unchanged.
                        items.replaceAll { user -> incomingMap[user.userId] ?: user }
                        // Computed from the server total: 20 loaded of 35 gives true.
                        hasMore = items.size < data.totalElements
                    }
                }
                // A copy is submitted so later changes to items do not alter the list the adapter
                // holds.
                adapter.submitList(items.toList())
                val emptyView = binding.tvEmpty
                val isVisible = if (items.isEmpty()) View.VISIBLE else View.GONE
                emptyView.visibility = isVisible
                binding.rvLeaderboard.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
                updateLoadMoreState()
                val detailRoom = data.room
                val menu = binding.toolbar.menu
                // Owners see edit and dissolve; every other role sees leave.
                menu.findItem(R.id.action_edit)?.isVisible = detailRoom.myRole == "OWNER"
                menu.findItem(R.id.action_dissolve)?.isVisible = detailRoom.myRole == "OWNER"
                menu.findItem(R.id.action_leave)?.isVisible = detailRoom.myRole != "OWNER"
                val unread = data.unreadAnnouncement
                // An explicit flag decides the badge; without one, the announcements are listed in
                // a separate coroutine.
                if (data.hasUnreadAnnouncements != null) {
                    setOverlayVisible(data.hasUnreadAnnouncements == true)
                } else {
                    lifecycleScope.launch { refreshAnnouncementUnreadBadge(data) }
                }
                // trackedIds keeps the dialog for a given announcement id from opening again while
                // the id stays in that set.
                if (unread != null && !trackedIds.contains(unread.id)) {
                    trackedIds.add(unread.id)
                    val dialogView = layoutInflater.inflate(R.layout.dialog_study_room_announcement_unread, null)
                    dialogView.findViewById<android.widget.TextView>(R.id.tv_unread_content).text = unread.content
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setView(dialogView)
                    builder.setCancelable(true)
                    builder.setPositiveButton(R.string.study_room_announcement_confirm_read) { _, _ ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            // Errors from marking the announcement read or from the follow-up
                            // refresh are discarded without a message.
                            runCatching {
                                repository.readAnnouncement(requireRoomId(), unread.id)
                                refresh(false)
                            }
                        }
                    }
                    builder.setNegativeButton(android.R.string.cancel, null)
                    builder.create().show()
                }
            }
        }.onFailure { showError(it) }
    }
    // finally stops the swipe indicator even when the load throws or is cancelled, but only while
    // the fragment is attached.
    try {
        if (showProgress) {
            withLoadingDialog { loadBlock() }
        } else {
            loadBlock()
        }
    } finally {
        if (isAdded) {
            binding.swipeRefresh.isRefreshing = false
        }
    }
}

/**
 * Shows the badge when any listed announcement is unread, so an empty list hides it.
 */
private suspend fun StudyRoomDetailFragment.refreshAnnouncementUnreadBadge(data: StudyRoomLeaderboardDto) {
    runCatching { repository.listAnnouncements(requireRoomId()) }
        .onSuccess {
            if (isAdded) {
                setOverlayVisible(it.items.any { item -> !item.read })
            }
        }
        .onFailure {
            // Fall back to the announcement delivered with the leaderboard.
            if (isAdded) {
                // If the list cannot be fetched, the badge depends only on whether the leaderboard
                // response carried an unread announcement.
                setOverlayVisible(data.unreadAnnouncement != null)
            }
        }
}
