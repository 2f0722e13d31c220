/*
 * Shows one study-room announcement picked by the "roomId" and "announcementId" arguments, loading
 * it behind a loading dialog. Loading fetches the room's announcement list, marks the chosen item
 * read if needed, and takes the owner role from the repository's cached profile to show the edit
 * button and delete menu item only to owners. Delete asks for confirmation, calls the repository,
 * then returns to the announcement list. The binding is cleared in onDestroyView, so async
 * callbacks check isAdded before touching views.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.databinding.FragmentStudyRoomAnnouncementDetailBinding
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import app.todo.dao.PermissionUtils
import com.landevia.todo.api.StudyRoomAnnouncementDto
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.util.withLoadingDialog
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.launch

class StudyRoomAnnouncementDetailFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView; every !! access assumes the view currently
     * exists.
     */
    private var binding: FragmentStudyRoomAnnouncementDetailBinding? = null
    /**
     * Lazy because requireContext needs an attached fragment; first use comes from the load
     * coroutine or delete.
     */
    private val repository by lazy { StudyRoomRepository.getInstance(requireContext()) }
    /**
     * Holds the announcement only after a successful load; stays null if loading fails.
     */
    var announcement: StudyRoomAnnouncementDto? = null
    /**
     * Stays false until a load succeeds; a missing cached profile or any role other than exactly
     * "OWNER" counts as non-owner.
     */
    private var isOwner: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentStudyRoomAnnouncementDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        binding!!.toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_delete -> {
                    showDeleteConfirm()
                    true
                }
                else -> false
            }
        }
        // Posting defers wiring the delete action view until after the current layout pass; it is
        // posted again after loading changes the item's visibility.
        binding!!.toolbar.post { bindDeleteAction() }

        binding!!.btnEdit.setOnClickListener {
            // The edit screen receives the same two ids this fragment was opened with.
            findNavController().navigate(
                R.id.action_to_edit_announcement,
                bundleOf(
                    "roomId" to requireArguments().getLong("roomId"),
                    "announcementId" to requireArguments().getLong("announcementId")
                )
            )
        }

        lifecycleScope.launch {
            withLoadingDialog {
                runCatching {
                    val roomId = requireArguments().getLong("roomId")
                    // Only the returned page is searched, so an announcement missing from it is
                    // reported as not found.
                    val page = repository.listAnnouncements(roomId)
                    isOwner = repository.cachedMe?.room?.myRole == "OWNER"
                    // Throwing here routes to onFailure, which shows the error and navigates up.
                    val ann = page.items.find { it.id == requireArguments().getLong("announcementId") }
                        ?: throw IllegalStateException(getString(R.string.study_room_announcement_not_found))
                    // A failed read mark does not fail loading the announcement
                    if (!ann.read) runCatching { repository.markAnnouncementRead(roomId, ann.id) }
                    ann
                }.onSuccess { ann ->
                    if (!isAdded) return@onSuccess
                    announcement = ann
                    binding!!.btnEdit.visibility = if (isOwner) View.VISIBLE else View.GONE
                    binding!!.toolbar.menu.findItem(R.id.action_delete)?.isVisible = isOwner
                    binding!!.toolbar.post { bindDeleteAction() }
                    binding!!.tvLatestTag.visibility = if (ann.latest) View.VISIBLE else View.GONE
                    // createdAt is epoch milliseconds, shown in the device's zone with a 24-hour
                    // clock.
                    val zoned = Instant.ofEpochMilli(ann.createdAt).atZone(ZoneId.systemDefault())
                    binding!!.tvTime.text = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.CHINA).format(zoned)
                    binding!!.tvAuthor.text = getString(R.string.study_room_announcement_author, ann.authorNickname)
                    binding!!.tvContent.text = ann.content
                }.onFailure { err ->
                    if (isAdded) {
                        PermissionUtils.showError(this@StudyRoomAnnouncementDetailFragment, err)
                        findNavController().navigateUp()
                    }
                }
            }
        }
    }

    fun showDeleteConfirm() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.study_room_announcement_delete_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ -> confirmDelete() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun bindDeleteAction() {
        val item = binding!!.toolbar.menu.findItem(R.id.action_delete) ?: return
        // Clicks on a custom action view bypass the menu-item listener, so they are sent to the
        // same confirmation dialog.
        item.actionView?.setOnClickListener { showDeleteConfirm() }
    }

    /**
     * Runs only from the dialog's positive button; the ids come from the arguments, not from the
     * loaded announcement, so deletion works even if loading failed.
     */
    internal fun confirmDelete() {
        lifecycleScope.launch {
            withLoadingDialog {
                runCatching {
                    repository.deleteAnnouncement(requireArguments().getLong("roomId"), requireArguments().getLong("announcementId"))
                }.onSuccess {
                    if (!isAdded) return@onSuccess
                    Toast.makeText(requireContext(), R.string.study_room_announcement_deleted, Toast.LENGTH_SHORT).show()
                    val navController = findNavController()
                    // Pops back to the list destination and keeps it; if it is not on the back
                    // stack, popBackStack returns false and navigateUp is used instead.
                    if (!navController.popBackStack(R.id.nav_study_room_announcement, false)) {
                        navController.navigateUp()
                    }
                }.onFailure { err -> PermissionUtils.showError(this@StudyRoomAnnouncementDetailFragment, err) }
            }
        }
    }
}
