/*
 * Handles the study room detail screen's toolbar items, its pull-to-refresh and its scroll-driven
 * paging, all by calling into the fragment, which holds the room, the loading flags and the jobs.
 * Menu items either act directly or open a confirmation, and b loads the next page when the scroll
 * nears the bottom.
 */
package com.landevia.todo

import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class StudyRoomDetailListener(
    val fragment: StudyRoomDetailFragment
) : Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = with(fragment) {
        when (item.itemId) {
            R.id.action_study_room_announcement -> {
                openAnnouncement()
                return@with true
            }
            R.id.action_share -> {
                // Share and leave do nothing while room is null; share runs in the fragment's
                // lifecycleScope, not the view's.
                room?.let {
                    fragment.lifecycleScope.launch { fragment.shareRoom(it) }
                }
                return@with true
            }
            R.id.action_leave -> {
                room?.let {
                    // An owner is sent to the dissolve confirmation; anyone else confirms leaving,
                    // which StudyRoomDetailConfirmListener handles with code 2.
                    if (it.myRole == "OWNER") {
                        confirmDissolve()
                    } else {
                        val dialogBuilder = AlertDialog.Builder(fragment.requireContext())
                        dialogBuilder.setMessage(R.string.study_room_leave_confirm)
                        dialogBuilder.setPositiveButton(android.R.string.ok, StudyRoomDetailConfirmListener(fragment, 2))
                        dialogBuilder.setNegativeButton(android.R.string.cancel, null)
                        dialogBuilder.show()
                    }
                }
                return@with true
            }
            R.id.action_edit -> {
                // Edit reuses the create screen with the roomId argument, and popUpTo with
                // inclusive false keeps the detail screen on the back stack beneath it.
                fragment.findNavController().navigate(R.id.nav_study_room_create, bundleOf(
                    "roomId" to roomId
                ), NavOptions.Builder().setPopUpTo(R.id.nav_study_room_detail, false).setEnterAnim(R.anim.slide_in_right).setExitAnim(R.anim.slide_out_left).setPopEnterAnim(R.anim.slide_in_left).setPopExitAnim(R.anim.slide_out_right).build())
                return@with true
            }
            R.id.action_study_room_dissolve -> {
                confirmDissolve()
                return@with true
            }
            else -> return@with false
        }
    }

    override fun onRefresh() {
        fragment.loadLeaderboard(false, true)
    }

    fun b(nestedScrollView: NestedScrollView, scrollY: Int) {
        // Paging needs isLoading true, isRefreshing false and no active refreshJob.
        if (fragment.isLoading && !fragment.isRefreshing) {
            val refreshJob = fragment.refreshJob
            if (refreshJob == null || refreshJob.isActive.not()) {
                val child = nestedScrollView.getChildAt(0)
                // The bottom of the viewport must be within 120 dp of the content's end: with
                // density 2 that is 240 px, so a 1000 px view over 3000 px content triggers from
                // scrollY 1760.
                if (child != null &&
                    nestedScrollView.height + scrollY >= child.height - (120 * fragment.resources.displayMetrics.density).toInt() &&
                    fragment.isLoading && !fragment.isRefreshing
                ) {
                    fragment.pendingJob?.cancel(null)
                    // Setting isRefreshing before the launch stops later scroll events from
                    // starting another page until the flag is cleared.
                    fragment.isRefreshing = true
                    fragment.updateLoadMoreState(true, false)
                    val nextPage = fragment.page + 1
                    // The new job is kept in pendingJob so the next trigger can cancel it.
                    fragment.pendingJob = fragment.lifecycleScope.launch { fragment.loadNextPage(nextPage) }
                }
            }
        }
    }
}
