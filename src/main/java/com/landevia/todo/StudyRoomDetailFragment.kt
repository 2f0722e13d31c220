/*
 * Shows one study room's leaderboard, which it loads page by page from StudyRoomRepository using
 * the roomId argument. Every load goes through refresh: a reset refresh fetches page 1 and
 * replaces the list, and a non-reset refresh fetches the next page and appends to it. Refreshes
 * are started when the view is created, by swipe, by onResume after the first one, by scrolling
 * near the bottom, by a 60-second polling loop, and after kick or remove actions. The entries,
 * page and room fields are shared by refresh, the scroll listener and the click handlers. Owners
 * can kick members from a row, and the toolbar menu can open announcements or dissolve the room.
 */
package com.landevia.todo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.zalvebex.StudyRoomLeaderboardAdapter
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto
import com.landevia.todo.api.StudyRoomSummaryDto
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.theme.ThemeAccentPalette
import app.todo.dao.PermissionUtils
import com.landevia.todo.databinding.FragmentStudyRoomDetailBinding
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import navigation.NavHelper

class StudyRoomDetailFragment : Fragment() {

    private var _binding: FragmentStudyRoomDetailBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView clears _binding, so any late
     * callback that touches views must run while the view exists.
     */
    val binding get() = _binding!!
    var announcementOverlay: View? = null
    private var pollingJob: Job? = null
    var refreshJob: Job? = null
    var pendingJob: Job? = null
    /**
     * Lazy, so requireContext is called only on first use, after the fragment is attached.
     */
    private val repo by lazy {
        StudyRoomRepository.getInstance(requireContext())
    }
    /**
     * Last room summary returned by the leaderboard call. It is null until the first successful
     * load, and the row click, copy-code and remove handlers return early while it is null.
     */
    var room: StudyRoomSummaryDto? = null
    var isLoading = false
    var isRefreshing = false
    private var overlayView: View? = null
    /**
     * A row click acts only when the current role is exactly "OWNER" and the row is not the user's
     * own. On confirm it kicks the member and does a reset refresh with the loading state only if
     * the kick succeeds. It runs in the view lifecycle scope, so it is cancelled with the view.
     */
    val adapter = StudyRoomLeaderboardAdapter { entry ->
        val currentRoom = room ?: return@StudyRoomLeaderboardAdapter
        if (currentRoom.myRole != "OWNER" || entry.self) return@StudyRoomLeaderboardAdapter
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setMessage(getString(R.string.study_room_kick_confirm, entry.nickname))
        dialog.setPositiveButton(android.R.string.ok) { _, _ ->
            viewLifecycleOwner.lifecycleScope.launch {
                runCatching { repo.kickMember(currentRoom.id, entry.userId) }
                    .onSuccess { refresh(showLoading = true, reset = true) }
                    .onFailure { error ->
                        PermissionUtils.showError(this@StudyRoomDetailFragment, error)
                    }
            }
        }
        dialog.setNegativeButton(android.R.string.cancel, null)
        dialog.show()
    }
    /**
     * Rows gathered across all loaded pages. A copy is submitted to the adapter each time, so
     * later changes to this list don't alter what the adapter holds.
     */
    val entries = ArrayList<StudyRoomLeaderboardEntryDto>()
    /**
     * The 1-based number of the last page merged into entries. A reset sets it to 1, and a
     * load-more asks for page + 1.
     */
    var page = 1
    val pageSize = 50
    /**
     * Starts true because onViewCreated already does the first refresh. Without it, the first
     * onResume would load the same data a second time.
     */
    private var skipNextResume = true
    private val trackedIds = LinkedHashSet<Long>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_study_room_detail, container, false)
        // Every child view is required; the first one missing is reported by its resource name.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val btnRemoveUnderperforming = view.findViewById<TextView>(R.id.btn_remove_underperforming)
            ?: missing(R.id.btn_remove_underperforming)
        val layoutDailyRemove = view.findViewById<LinearLayout>(R.id.layout_daily_remove)
            ?: missing(R.id.layout_daily_remove)
        val layoutHeaderTags = view.findViewById<LinearLayout>(R.id.layout_header_tags)
            ?: missing(R.id.layout_header_tags)
        val layoutStudyRoomHeader = view.findViewById<LinearLayout>(R.id.layout_study_room_header)
            ?: missing(R.id.layout_study_room_header)
        val nestedScrollRank = view.findViewById<NestedScrollView>(R.id.nested_scroll_rank)
            ?: missing(R.id.nested_scroll_rank)
        val progressRankLoadMore = view.findViewById<ProgressBar>(R.id.progress_rank_load_more)
            ?: missing(R.id.progress_rank_load_more)
        val rvRank = view.findViewById<RecyclerView>(R.id.rv_rank)
            ?: missing(R.id.rv_rank)
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            ?: missing(R.id.swipe_refresh)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            ?: missing(R.id.toolbar)
        val tvCopyJoinCode = view.findViewById<TextView>(R.id.tv_copy_join_code)
            ?: missing(R.id.tv_copy_join_code)
        val tvDailyRequirement = view.findViewById<TextView>(R.id.tv_daily_requirement)
            ?: missing(R.id.tv_daily_requirement)
        val tvFocusingStat = view.findViewById<TextView>(R.id.tv_focusing_stat)
            ?: missing(R.id.tv_focusing_stat)
        val tvHeaderRoomName = view.findViewById<TextView>(R.id.tv_header_room_name)
            ?: missing(R.id.tv_header_room_name)
        val tvIntro = view.findViewById<TextView>(R.id.tv_intro)
            ?: missing(R.id.tv_intro)
        val tvJoinCode = view.findViewById<TextView>(R.id.tv_join_code)
            ?: missing(R.id.tv_join_code)
        val tvRankEmpty = view.findViewById<TextView>(R.id.tv_rank_empty)
            ?: missing(R.id.tv_rank_empty)
        val tvRankLoadMoreHint = view.findViewById<TextView>(R.id.tv_rank_load_more_hint)
            ?: missing(R.id.tv_rank_load_more_hint)
        val tvRankStat = view.findViewById<TextView>(R.id.tv_rank_stat)
            ?: missing(R.id.tv_rank_stat)
        val tvRoomMeta = view.findViewById<TextView>(R.id.tv_room_meta)
            ?: missing(R.id.tv_room_meta)
        val root = view as LinearLayout
        // The root must be a LinearLayout or the cast throws. The lookups above make a missing
        // child fail with its resource name before bind is called.
        _binding = FragmentStudyRoomDetailBinding.bind(root)
        return root
    }

    /**
     * Jobs are cancelled before the binding is cleared. The polling and refresh jobs run in the
     * fragment's lifecycleScope, which outlives the view, so they would otherwise reach the null
     * binding.
     */
    override fun onDestroyView() {
        pollingJob?.cancel()
        refreshJob?.cancel()
        pendingJob?.cancel()
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Returns when no view exists, since refresh writes to binding.
        if (_binding == null) return
        if (skipNextResume) {
            skipNextResume = false
        } else {
            refresh(showLoading = false, reset = true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbar.inflateMenu(R.menu.menu_study_room_detail)
        binding.toolbar.overflowIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_more_vert_white)
        // The announcement and dissolve items are handled here. Every other item goes to a
        // StudyRoomDetailListener that is created for each click.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_study_room_announcement -> {
                    openAnnouncement()
                    true
                }

                R.id.action_study_room_dissolve -> {
                    confirmDissolve()
                    true
                }

                else -> StudyRoomDetailListener(this).onMenuItemClick(item)
            }
        }
        // Posted so it runs after the toolbar has built its children. It sets the overflow icon
        // directly on the first ActionMenuView it finds.
        binding.toolbar.post {
            for (i in 0 until binding.toolbar.childCount) {
                val child = binding.toolbar.getChildAt(i)
                if (child is ActionMenuView) {
                    child.overflowIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_more_vert_white)
                    break
                }
            }
        }
        binding.toolbar.setNavigationOnClickListener {
            NavHelper.navigateBack(findNavController())
        }
        // Bound to viewLifecycleOwner, so the callback is removed with the view. System back and
        // the toolbar arrow both use NavHelper.navigateBack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            NavHelper.navigateBack(findNavController())
        }
        val accent = ThemeAccentPalette.accentColor(requireContext())
        // Vertical gradient: the top is 58% accent over black, the bottom is 52% accent over
        // white, giving a darker top fading to a lighter bottom.
        binding.layoutStudyRoomHeader.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                ColorUtils.blendARGB(Color.BLACK, accent, 0.58f),
                ColorUtils.blendARGB(Color.WHITE, accent, 0.52f)
            )
        )
        binding.swipeRefresh.setColorSchemeColors(ThemeAccentPalette.accentColor(requireContext()))
        binding.tvCopyJoinCode.setOnClickListener {
            val code = room?.joinCode ?: return@setOnClickListener
            // If the clipboard service is not available, the copy is skipped but the toast is
            // still shown.
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            cm?.setPrimaryClip(ClipData.newPlainText("joinCode", code))
            Toast.makeText(requireContext(), R.string.study_room_join_code_copied, Toast.LENGTH_SHORT).show()
        }
        binding.btnRemoveUnderperforming.setOnClickListener {
            val currentRoom = room ?: return@setOnClickListener
            val dialog = AlertDialog.Builder(requireContext())
            dialog.setMessage(R.string.study_room_remove_underperforming_confirm)
            // Unlike kick, the reset refresh below runs whether the removal succeeded or failed.
            // The error is shown first.
            dialog.setPositiveButton(android.R.string.ok) { _, _ ->
                lifecycleScope.launch {
                    runCatching {
                        repo.removeUnderperformingToday(currentRoom.id)
                    }.onFailure { error ->
                        PermissionUtils.showError(this@StudyRoomDetailFragment, error)
                    }
                    refresh(showLoading = true, reset = true)
                }
            }
            dialog.setNegativeButton(android.R.string.cancel, null)
            dialog.show()
        }
        binding.rvRank.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRank.adapter = adapter
        // No item animator, so whole-list submits after each refresh redraw rows without change
        // animations.
        binding.rvRank.itemAnimator = null
        binding.swipeRefresh.setOnRefreshListener {
            refresh(showLoading = false, reset = true)
        }
        binding.nestedScrollRank.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { scrollView, _, scrollY, _, oldScrollY ->
                if (scrollY <= oldScrollY) return@OnScrollChangeListener
                if (!binding.rvRank.canScrollVertically(1)) return@OnScrollChangeListener
                if (isLoading) return@OnScrollChangeListener
                if (entries.isEmpty()) return@OnScrollChangeListener
                // When page * pageSize >= entries.size, the bottom of the content must be within
                // 24 px of the viewport. Example: with scrollY 1000, height 800 and content 1830,
                // 1800 < 1806, so no load. At scrollY 1010, 1810 is not below 1806, so the next
                // page is fetched.
                if (page * pageSize >= entries.size &&
                    scrollY + scrollView.height < scrollView.getChildAt(0).height - 24) return@OnScrollChangeListener
                // A non-reset refresh fetches the page after the current one and appends the
                // result.
                refresh(showLoading = false, reset = false)
            }
        )
        refresh(showLoading = true, reset = true)
        // Cancels any earlier loop, so recreating the view does not leave two polling loops
        // running.
        pollingJob?.cancel()
        // Waits 60 s between silent reset refreshes and skips a round while the fragment is not
        // added or is hidden. The loop ends when onDestroyView cancels it.
        pollingJob = lifecycleScope.launch {
            while (isActive) {
                delay(60_000)
                if (!isAdded || isHidden) continue
                refresh(showLoading = false, reset = true)
            }
        }
    }

    fun confirmDissolve() {
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setMessage(R.string.study_room_dissolve_confirm)
        dialog.setPositiveButton(android.R.string.ok) { _, _ ->
            lifecycleScope.launch {
                runCatching {
                    // On success it navigates back only if the fragment is still added, because
                    // the call may finish after the fragment is gone.
                    repo.dissolve(roomId)
                }.onSuccess {
                    if (isAdded) {
                        NavHelper.navigateBack(findNavController())
                    }
                }.onFailure { error ->
                    PermissionUtils.showError(this@StudyRoomDetailFragment, error)
                }
            }
        }
        dialog.setNegativeButton(android.R.string.cancel, null)
        dialog.show()
    }

    /**
     * Read from the arguments on each access. requireArguments throws when there are none, and
     * getLong gives 0 if the key is absent.
     */
    val roomId: Long
        get() = requireArguments().getLong("roomId")

    fun openAnnouncement() {
        val nav = findNavController()
        // popUpTo the detail destination, non-inclusive, removes anything stacked above detail, so
        // the announcement screen sits directly on top of it.
        nav.navigate(
            R.id.nav_study_room_announcement,
            bundleOf("roomId" to roomId),
            NavOptions.Builder()
                .setPopUpTo(R.id.nav_study_room_detail, false)
                .setEnterAnim(R.anim.slide_in_right)
                .setExitAnim(R.anim.slide_out_left)
                .setPopEnterAnim(R.anim.slide_in_left)
                .setPopExitAnim(R.anim.slide_out_right)
                .build()
        )
    }

    /**
     * Cancels any in-flight refresh first, so only the latest request updates the list. A reset
     * goes back to page 1. With showLoading it also clears the rows and hides both the list and
     * the empty text until the result arrives.
     */
    fun refresh(showLoading: Boolean, reset: Boolean) {
        refreshJob?.cancel()
        pendingJob?.cancel()
        isRefreshing = false
        if (reset) {
            page = 1
            isLoading = false
            if (showLoading) {
                entries.clear()
                adapter.submitList(emptyList())
                binding.tvRankEmpty.visibility = View.GONE
                binding.rvRank.visibility = View.GONE
            }
            binding.tvRankLoadMoreHint.visibility = View.GONE
            binding.progressRankLoadMore.visibility = View.GONE
        }
        refreshJob = lifecycleScope.launch {
            runCatching {
                // A reset asks for page 1. A load-more asks for page + 1 and only updates page
                // after a non-empty result.
                val data = repo.leaderboard(roomId, if (reset) page else page + 1, pageSize)
                val detail = data.room
                room = detail
                // The header name and the remove button are touched only on a reset, so load-more
                // refreshes the room object without redrawing the header.
                if (reset) {
                    binding.tvHeaderRoomName.text = detail.name
                    binding.btnRemoveUnderperforming.visibility =
                        if (detail.myRole == "OWNER" || detail.myRole == "ADMIN") View.VISIBLE else View.GONE
                }
                data.entries
            }.onSuccess { pageEntries ->
                if (reset) entries.clear()
                // An empty page does not advance page, so the same page number is asked for again
                // next time. Example: on page 2 with 100 rows, the request is for page 3; if it
                // returns 30 rows, page becomes 3, entries become 130, and since 30 < 50 the
                // all-loaded hint is shown.
                if (!reset && pageEntries.isNotEmpty()) page++
                entries.addAll(pageEntries)
                adapter.submitList(entries.toList())
                // The empty text and the list are shown exactly opposite to each other, based on
                // the merged entries rather than the last page alone.
                binding.tvRankEmpty.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
                binding.rvRank.visibility = if (entries.isEmpty()) View.GONE else View.VISIBLE
                updateLoadMoreState(false, pageEntries.size < pageSize)
                binding.swipeRefresh.isRefreshing = false
            }.onFailure { error ->
                PermissionUtils.showError(this@StudyRoomDetailFragment, error)
                // On failure, the rows already shown stay as they are and only the swipe spinner
                // stops.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * The progress bar shows only while loading more. The hint shows the all-loaded text only when
     * not loading and allLoaded is true, and is hidden otherwise.
     */
    fun updateLoadMoreState(isLoadingMore: Boolean, allLoaded: Boolean) {
        binding.progressRankLoadMore.visibility = if (isLoadingMore) View.VISIBLE else View.GONE
        when {
            isLoadingMore -> {
                binding.tvRankLoadMoreHint.visibility = View.GONE
            }

            allLoaded -> {
                binding.tvRankLoadMoreHint.text = getString(R.string.study_room_rank_all_loaded)
                binding.tvRankLoadMoreHint.visibility = View.VISIBLE
            }

            else -> binding.tvRankLoadMoreHint.visibility = View.GONE
        }
    }

    fun setOverlayVisible(visible: Boolean) {
        overlayView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides both footer views while loading or while the list is empty. Otherwise it shows the
     * all-loaded hint.
     */
    fun restoreListState() {
        if (isLoading || entries.isEmpty()) {
            binding.tvRankLoadMoreHint.visibility = View.GONE
            binding.progressRankLoadMore.visibility = View.GONE
        } else {
            updateLoadMoreState(false, true)
        }
    }

    var hasMore = true

    fun repository() = repo

    fun roomId() = roomId

    /**
     * Maps silent to refresh without the loading state, and passes reset through as it is.
     */
    fun loadLeaderboard(silent: Boolean = false, reset: Boolean = true, includeMembers: Boolean = true) =
        refresh(showLoading = !silent, reset = reset)

    companion object {
        private const val NONE = 0
    }
}
