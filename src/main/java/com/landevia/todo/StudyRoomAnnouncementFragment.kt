/*
 * Shows the announcement list for the study room whose id comes from the "roomId" argument,
 * loading it through the repository inside a lifecycle coroutine. onViewCreated wires the toolbar,
 * list and publish button, then starts the first load behind a loading dialog; onResume repeats
 * the load silently once hasLoaded is set. Each successful load fills the adapter, swaps the empty
 * text against the list, and shows the publish button only for the "OWNER" role. Tapping an item
 * opens its detail screen with the room and announcement ids.
 */
package com.landevia.todo

import app.zalvebex.StudyRoomAnnouncementAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.databinding.FragmentStudyRoomAnnouncementBinding
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.util.withLoadingDialog
import kotlinx.coroutines.launch
import app.todo.dao.PermissionUtils

class StudyRoomAnnouncementFragment : Fragment() {
    private var _binding: FragmentStudyRoomAnnouncementBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView,
     * so code that may run then checks _binding first.
     */
    private val b get() = _binding!!
    private val repo by lazy { StudyRoomRepository.getInstance(requireContext()) }
    private var isOwner = false
    private var hasLoaded = false

    /**
     * Before pushing the detail screen, the back stack is popped down to the list entry, which
     * stays because inclusive is false, so detail screens do not pile up.
     */
    private val adapter = StudyRoomAnnouncementAdapter { item ->
        findNavController().navigate(R.id.nav_study_room_announcement_detail, bundleOf("roomId" to requireArguments().getLong("roomId"), "announcementId" to item.id),
            androidx.navigation.NavOptions.Builder().setPopUpTo(R.id.nav_study_room_announcement, false)
                .setEnterAnim(R.anim.slide_in_right).setExitAnim(R.anim.slide_out_left)
                .setPopEnterAnim(R.anim.slide_in_left).setPopExitAnim(R.anim.slide_out_right).build())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStudyRoomAnnouncementBinding.inflate(inflater, container, false)
        return b.root
    }

    /**
     * Dropping the binding here keeps the fragment from holding the destroyed view while it waits
     * on the back stack.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        b.rvAnnouncements.layoutManager = LinearLayoutManager(requireContext())
        b.rvAnnouncements.adapter = adapter

        b.fabPublish.setOnClickListener(app.ui.StudyRoomAnnouncementClickListener(this, 1))

        loadList()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only after the first load has completed; the initial load is already
        // started from onViewCreated, so this avoids a second request and a second dialog on first
        // show.
        if (_binding != null && hasLoaded) {
            loadList(showDialog = false)
        }
    }

    private fun loadList(showDialog: Boolean = true) {
        lifecycleScope.launch {
            // The request is wrapped in one block so the same code can run either inside
            // withLoadingDialog or on its own.
            val block: suspend () -> Unit = {
                runCatching { repo.listAnnouncements(requireArguments().getLong("roomId")) }.onSuccess {
                    // The request can finish after the fragment has left its activity or its view
                    // has been destroyed; touching the binding or context then would throw.
                    if (!isAdded || _binding == null) return@onSuccess
                    hasLoaded = true
                    // The role comes from the repository's cached user after the list call; when
                    // cachedMe or its room is null the comparison is false and the publish button
                    // stays hidden.
                    isOwner = repo.cachedMe?.room?.myRole == "OWNER"
                    b.fabPublish.visibility = if (isOwner) View.VISIBLE else View.GONE
                    adapter.submitList(it.items)
                    b.tvEmpty.visibility = if (it.items.isEmpty()) View.VISIBLE else View.GONE
                    b.rvAnnouncements.visibility = if (it.items.isNotEmpty()) View.VISIBLE else View.GONE
                }.onFailure { PermissionUtils.showError(this@StudyRoomAnnouncementFragment, it) }
            }
            // The loading dialog is shown only when requested; refreshes run silently
            if (showDialog) withLoadingDialog { block() } else block()
        }
    }
}
