/*
 * Lets the user write a new study-room announcement or edit an existing one. When the view is
 * created it loads the room's announcement list from the repository, applies the limits returned
 * with it, and fills the editor from a kept draft or from the matching item's content. It then
 * attaches a text watcher that keeps a character counter current. The watcherAttached flag marks
 * that a load has succeeded, and onResume uses it to refresh the limits quietly. submit creates or
 * updates depending on the announcement id argument, and sends failures either to a save-error
 * dialog or to an upgrade prompt.
 */
package com.landevia.todo

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.todo.dao.PermissionUtils
import com.landevia.todo.databinding.FragmentStudyRoomAnnouncementEditBinding
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.util.withLoadingDialog
import kotlinx.coroutines.launch
import androidx.appcompat.app.AlertDialog

class StudyRoomAnnouncementEditFragment : Fragment() {
    companion object {
        /**
         * Bundle key under which unsent editor text survives recreation.
         */
        private const val KEY_ANNOUNCEMENT_DRAFT = "announcement_edit_draft"
        private const val ARG_ROOM_ID = "roomId"
        /**
         * A missing or non-positive announcement id means a new announcement is being written.
         */
        private const val ARG_ANNOUNCEMENT_ID = "announcementId"
    }

    private var _binding: FragmentStudyRoomAnnouncementEditBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and throws outside that window, which is
     * why later code checks _binding or isAdded first.
     */
    internal val binding get() = _binding!!
    /**
     * Lazy, so requireContext runs on first use after attachment rather than at construction.
     */
    private val repository by lazy {
        StudyRoomRepository.getInstance(requireContext())
    }
    /**
     * The limit shown in the counter; it stays 100 until a successful load replaces it.
     */
    private var charLimit = 100
    internal var contentMaxLength = 100
    internal var retentionMax = 3
    internal var itemCount = 0
    /**
     * Text to restore on the next successful load; cleared once it has been written into the
     * editor.
     */
    private var draftText: String? = null
    /**
     * Prevents stacking a second watcher, since each doAfterTextChanged call adds another one.
     */
    private var watcherAttached = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStudyRoomAnnouncementEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes priority; with no bundle, a draft already held in the field is kept.
        draftText = savedInstanceState?.getString(KEY_ANNOUNCEMENT_DRAFT) ?: draftText
        binding.toolbar.setTitle(getString(if (isNewAnnouncement()) R.string.study_room_announcement_publish else R.string.study_room_announcement_edit))
        binding.toolbar.setNavigationOnClickListener(StudyRoomAnnouncementClickListener(this, 0))
        binding.btnPublish.setOnClickListener(StudyRoomAnnouncementClickListener(this, 1))
        // Caps typing at 500 characters whatever the loaded limit is, so the counter can read,
        // say, 120 against a limit of 100.
        binding.etContent.filters = arrayOf(InputFilter.LengthFilter(500))
        // Runs in the fragment's scope rather than the view's, so the result can arrive after
        // detachment; the isAdded check guards that case.
        lifecycleScope.launch {
            withLoadingDialog {
                runCatching { repository.listAnnouncements(requireArguments().getLong(ARG_ROOM_ID)) }
                    .onSuccess { dto ->
                        if (!isAdded) return@onSuccess
                        // Only the size of the list is kept; for example, three loaded items give
                        // itemCount 3.
                        updateLimits(dto.contentMaxLength, dto.retentionMax, dto.items.size)
                        val draft = draftText
                        // Priority is kept draft, then the existing item's content, and otherwise
                        // the editor stays empty for a new announcement.
                        if (draft != null) {
                            binding.etContent.setText(draft)
                            draftText = null
                        } else if (!isNewAnnouncement()) {
                            val item = dto.items.firstOrNull {
                                it.id == requireArguments().getLong(ARG_ANNOUNCEMENT_ID)
                            }
                            // An id absent from the list leaves the screen without attaching the
                            // watcher.
                            if (item == null) {
                                Toast.makeText(requireContext(), R.string.study_room_announcement_not_found, Toast.LENGTH_SHORT).show()
                                findNavController().popBackStack()
                                return@onSuccess
                            }
                            binding.etContent.setText(item.content)
                        }
                        // Puts the cursor at the end; 42 characters give selection 42, and empty
                        // text gives 0.
                        binding.etContent.setSelection(binding.etContent.text?.length ?: 0)
                        if (!watcherAttached) {
                            binding.etContent.doAfterTextChanged { updateCharCounter() }
                            watcherAttached = true
                        }
                        // Sets the counter once now, because the watcher only fires on later
                        // edits.
                        updateCharCounter()
                    }
                    .onFailure { error ->
                        if (isAdded) {
                            // Any load failure shows the error and closes the editor.
                            PermissionUtils.showError(this@StudyRoomAnnouncementEditFragment, error)
                            findNavController().popBackStack()
                        }
                    }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Once the editor has loaded, refresh the limits silently on every resume
        if (watcherAttached) {
            lifecycleScope.launch {
                // Failures are ignored, so the limits already shown stay in place.
                runCatching { repository.listAnnouncements(requireArguments().getLong(ARG_ROOM_ID)) }
                    .onSuccess { dto ->
                        if (isAdded && _binding != null) {
                            updateLimits(dto.contentMaxLength, dto.retentionMax, dto.items.size)
                            updateCharCounter()
                        }
                    }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Prefers the live editor text and falls back to draftText when the view is gone.
        val draft = _binding?.etContent?.text?.toString() ?: draftText
        // Empty text is not stored, so on restore an edited announcement reloads its saved
        // content.
        if (!draft.isNullOrEmpty()) outState.putString(KEY_ANNOUNCEMENT_DRAFT, draft)
    }

    /**
     * getLong returns 0 for a missing key, which counts as new.
     */
    internal fun isNewAnnouncement(): Boolean = requireArguments().getLong(ARG_ANNOUNCEMENT_ID) <= 0L

    private fun updateLimits(maxLen: Int, retention: Int, count: Int) {
        contentMaxLength = maxLen
        charLimit = maxLen
        retentionMax = retention
        itemCount = count
        binding.tvLimitsHint.text = getString(R.string.study_room_announcement_limits_hint, maxLen, retention)
    }

    internal fun updateCharCounter() {
        val length = binding.etContent.text?.length ?: 0
        // For 37 typed characters and a limit of 100, the string is formatted with 37 and 100.
        binding.tvCharCounter.text = getString(R.string.study_room_announcement_char_counter, length, charLimit)
    }

    internal fun showSaveError(message: String) {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.study_room_announcement_save_failed_title)
            setMessage(message)
            setPositiveButton(android.R.string.ok, null)
            show()
        }
    }

    internal fun showMemberUpgradePrompt(message: String) {
        // Keeps the typed text as a draft for the next load; the dialog's button has no handler,
        // so it only dismisses.
        draftText = binding.etContent.text?.toString()
        AlertDialog.Builder(requireContext()).setMessage(message)
            .setPositiveButton(R.string.freemium_member_upgrade_now, null).show()
    }

    internal fun submit(content: String) {
        // The view's scope cancels this work if the view is destroyed mid-request.
        viewLifecycleOwner.lifecycleScope.launch {
            withLoadingDialog {
                runCatching {
                    if (isNewAnnouncement()) {
                        repository.createAnnouncement(
                            requireArguments().getLong(ARG_ROOM_ID),
                            content
                        )
                    } else {
                        repository.updateAnnouncement(
                            requireArguments().getLong(ARG_ROOM_ID),
                            requireArguments().getLong(ARG_ANNOUNCEMENT_ID),
                            content
                        )
                    }
                }.onSuccess {
                    if (isAdded) {
                        Toast.makeText(requireContext(), R.string.study_room_announcement_saved, Toast.LENGTH_SHORT).show()
                        // Returns to the announcement destination and keeps it on the stack,
                        // because inclusive is false.
                        findNavController().popBackStack(R.id.nav_study_room_announcement, false)
                    }
                }.onFailure { error ->
                    if (isAdded) {
                        val message = PermissionUtils.getErrorMessage(requireContext(), error)
                        // Membership-related errors offer an upgrade action instead of a plain dialog
                        if (message.contains("开通高级会员") || message.contains("非会员")) {
                            showMemberUpgradePrompt(message)
                        } else {
                            showSaveError(message)
                        }
                    }
                }
            }
        }
    }
}
