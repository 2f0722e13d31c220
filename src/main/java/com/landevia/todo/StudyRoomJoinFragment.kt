/*
 * Finds a study room and joins it. Typed text is first tried as a join code; if that fails, public
 * rooms are searched by name (page 1, 20 per page) and enriched into JoinSearchRow entries. A
 * direct hit or a tapped row stores code and lookup and shows the room's details. The join button
 * reaches joinRoom, which navigates into the room. A join code passed in the arguments triggers a
 * lookup at once. StudyRoomJoinClickListener reads the shared fields code, lookup, rooms and
 * isJoining.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.studyroom.JoinSearchRow
import app.todo.dao.PermissionUtils
import com.landevia.todo.api.StudyRoomLookupDto
import com.landevia.todo.databinding.FragmentStudyRoomJoinBinding
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.studyroom.enrich
import com.landevia.todo.util.withLoadingDialog
import kotlinx.coroutines.launch
import navigation.navigateToStudyRoom

/** Finds a room by join code or by name among the public rooms, and joins it. */
class StudyRoomJoinFragment : Fragment() {
    private var _binding: FragmentStudyRoomJoinBinding? = null
    val binding get() = _binding!!
    /**
     * Lazy with requireContext, so it must first be used while the fragment is attached.
     */
    private val repository by lazy { StudyRoomRepository.getInstance(requireContext()) }
    var code: String? = null
    var lookup: StudyRoomLookupDto? = null
    /**
     * True while a join runs, reset in finally.
     */
    var isJoining = false
    /**
     * Holds the rows of the latest search, replaced by each new one.
     */
    internal val rooms = ArrayList<JoinSearchRow>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStudyRoomJoinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbar.setNavigationOnClickListener(StudyRoomJoinClickListener(this, 0))
        binding.btnLookup.setOnClickListener(StudyRoomJoinClickListener(this, 1))
        binding.btnJoin.setOnClickListener(StudyRoomJoinClickListener(this, 2))
        // Runs on every view creation, including when returning to this screen.
        arguments?.getString("prefillJoinCode")?.let { binding.codeInput.setText(it); lookupRoom() }
    }

    /** Looks the text up as a join code; when no room has that code, searches public rooms by name. */
    fun lookupRoom() {
        val text = binding.codeInput.text?.toString()?.trim().orEmpty()
        // Trimmed empty input does nothing.
        if (text.isEmpty()) return
        viewLifecycleOwner.lifecycleScope.launch {
            // One loading dialog covers both the code lookup and the name search.
            withLoadingDialog {
                // A direct hit shows the code uppercased, so "ab12" becomes "AB12".
                runCatching { repository.lookup(text) }
                    .onSuccess { show(text.uppercase(), it) }
                    .onFailure { lookupError ->
                        runCatching { enrich(repository, repository.listPublic(text, 1, 20).content) }
                            .onSuccess { result -> showRows(result.rows, lookupError) }
                            .onFailure { PermissionUtils.showError(this@StudyRoomJoinFragment, it) }
                    }
            }
        }
    }

    /**
     * The lookup error is passed in so that, if the name search finds nothing, its message
     * explains why.
     */
    private fun showRows(rows: List<JoinSearchRow>, lookupError: Throwable) {
        // The view may be gone by the time the network returns.
        if (_binding == null) return
        rooms.clear()
        rooms.addAll(rows)
        binding.roomList.removeAllViews()
        // No rows means the code lookup's error is shown as a toast.
        if (rows.isEmpty()) {
            Toast.makeText(requireContext(), PermissionUtils.getErrorMessage(requireContext(), lookupError), Toast.LENGTH_SHORT).show()
        }
        rows.forEach { row ->
            binding.roomList.addView(TextView(requireContext()).apply {
                text = getString(R.string.study_room_join_row, row.lookup.name, row.lookup.memberCount, row.lookup.maxMembers)
                setPadding(16, 16, 16, 16)
                // Tapping a row uses that row's join code, not the typed text.
                setOnClickListener { show(row.joinCode, row.lookup) }
            })
        }
    }

    private fun show(joinCode: String, room: StudyRoomLookupDto) {
        if (_binding == null) return
        code = joinCode
        lookup = room
        binding.tvRoomInfo.text = getString(R.string.study_room_join_row, room.name, room.memberCount, room.maxMembers)
        // The password field is shown only for rooms that need one.
        binding.passwordInput.visibility = if (room.passwordRequired) View.VISIBLE else View.GONE
        // A full room disables the join button.
        binding.btnJoin.isEnabled = !room.full
    }

    suspend fun joinRoom(joinCode: String) {
        isJoining = true
        try {
            // runCatching wraps the loading dialog call, so any join error is shown through
            // showError.
            runCatching { withLoadingDialog { repository.join(joinCode, binding.passwordInput.text?.toString()) } }
                .onSuccess { if (isAdded) findNavController().navigateToStudyRoom(it.roomId) }
                .onFailure { PermissionUtils.showError(this, it) }
        } finally {
            // finally clears the flag on success, failure or cancellation.
            isJoining = false
        }
    }
}
