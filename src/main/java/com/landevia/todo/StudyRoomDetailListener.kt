package com.landevia.todo

import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.c4_2
import androidx.core.widget.NestedScrollView
import androidx.core.widget.k_2
import androidx.swiperefreshlayout.widget.j_2
import app.todo.dao.CoroutineBuilders
import coroutines.LifecycleScopes
import navigation.NavigationOptions

/**
 * Handles the detail toolbar menu, pull-to-refresh and the scroll callback that pages in more
 * entries.
 */
class StudyRoomDetailListener(
    val fragment: StudyRoomDetailFragment
) : c4_2, j_2, k_2 {
    override fun onMenuItemClick(item: MenuItem): Boolean = with(fragment) {
        when (item.itemId) {
            R.id.action_announcement -> {
                openAnnouncement()
                return@with true
            }
            R.id.action_share -> {
                room?.let {
                    CoroutineBuilders.launch(LifecycleScopes.lifecycleScope(fragment), null, null, ShareRoomBlock(fragment, it), 3)
                }
                return@with true
            }
            R.id.action_leave -> {
                room?.let {
                    // The owner cannot just leave, so leaving goes through the dissolve dialog;
                    // other roles get a plain leave confirmation.
                    if (it.myRole == "OWNER") {
                        showDissolveDialog()
                    } else {
                        val dialogBuilder = AlertDialog.Builder(fragment.requireContext())
                        dialogBuilder.e(R.string.study_room_leave_confirm)
                        dialogBuilder.j(android.R.string.ok, DissolveConfirmListener(fragment, 2))
                        dialogBuilder.g(android.R.string.cancel)
                        dialogBuilder.show()
                    }
                }
                return@with true
            }
            R.id.action_edit -> {
                // Opens the create screen in edit mode for this room, popping back to the detail
                // screen with slide animations.
                CoroutineBuilders.findNavController(fragment).k(R.id.nav_study_room_create, com.bumptech.glide.d_2.m(
                    "roomId" to getRoomId()
                ), NavigationOptions(false, false, R.id.nav_study_room_detail, false, false, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right))
                return@with true
            }
            R.id.action_dissolve -> {
                showDissolveDialog()
                return@with true
            }
            else -> return@with false
        }
    }

    override fun a() {
        // Pull-to-refresh reloads the leaderboard.
        fragment.loadLeaderboard(false, true)
    }

    override fun b(nestedScrollView: NestedScrollView, scrollY: Int) {
        // Loading more only happens while more pages may exist and no page load is running.
        if (fragment.isLoading && !fragment.isRefreshing) {
            val refreshJob = fragment.refreshJob
            if (refreshJob == null || refreshJob.isActive().not()) {
                val child = nestedScrollView.getChildAt(0)
                // Triggers when the visible bottom is within 120dp of the content end, e.g. 360px
                // at density 3.0. The flags are checked again because the density and size lookup
                // runs in between.
                if (child != null &&
                    nestedScrollView.height + scrollY >= child.height - (120 * fragment.resources.displayMetrics.density).toInt() &&
                    fragment.isLoading && !fragment.isRefreshing
                ) {
                    fragment.pendingJob?.cancel(null)
                    // The flag is set before launching, so further scroll events cannot start the
                    // same page again.
                    fragment.isRefreshing = true
                    fragment.updateLoadMoreState(true, false)
                    val nextPage = fragment.page + 1
                    fragment.pendingJob = CoroutineBuilders.launch(LifecycleScopes.lifecycleScope(fragment), null, null, LoadNextPageBlock(fragment, nextPage), 3)
                }
            }
        }
    }
}
