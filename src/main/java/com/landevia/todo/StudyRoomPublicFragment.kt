/*
 * Shows a searchable list of public study rooms. onCreateView inflates the layout and checks that
 * the search field, list and toolbar exist before binding. onViewCreated wires the toolbar, the
 * list adapter and the search field's editor action, then starts a first load(). load() fetches
 * one page for the current search text, passes it through enrich, and swaps the result into
 * searchResults. The binding exists only between onCreateView and onDestroyView.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import app.studyroom.JoinSearchRow
import com.landevia.todo.databinding.FragmentStudyRoomPublicBinding
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.studyroom.enrich
import com.landevia.todo.util.withLoadingDialog
import kotlinx.coroutines.launch
import app.todo.dao.PermissionUtils
import app.ui.RoomListAdapter
import app.ui.ViewClickHandler

/** 공개 스터디 룸을 이름으로 검색 */
class StudyRoomPublicFragment : Fragment() {
    companion object { const val FLAG_NONE = 0 }

    private var _binding: FragmentStudyRoomPublicBinding? = null
    /**
     * Nullable on purpose: the !! uses in onViewCreated and load() only hold while the view
     * exists.
     */
    private val binding get() = _binding

    /**
     * Lazy because requireContext() throws before the fragment is attached; the first real use is
     * inside load().
     */
    private val repository by lazy { StudyRoomRepository.getInstance(requireContext()) }
    /**
     * Changed only by load(), which clears it first, so each search replaces the previous rows
     * rather than adding to them.
     */
    internal val searchResults = ArrayList<JoinSearchRow>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_study_room_public, container, false)
        // id follows the view being checked, so the exception names the missing one; for example,
        // if rv_list is absent, id is rv_list when the throw runs.
        var id = R.id.et_search
        val search = view.findViewById<View>(R.id.et_search) as TextInputEditText?
        if (search != null) {
            id = R.id.rv_list
            val list = view.findViewById<View>(R.id.rv_list) as RecyclerView?
            if (list != null) {
                id = R.id.toolbar
                val toolbar = view.findViewById<View>(R.id.toolbar) as MaterialToolbar?
                if (toolbar != null) {
                    // The cast assumes the layout root is a LinearLayout; any other root type
                    // throws ClassCastException here.
                    val root = view as LinearLayout
                    _binding = FragmentStudyRoomPublicBinding.bind(root)
                    return root
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener(ViewClickHandler(this, 12))
        binding!!.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvList.adapter = RoomListAdapter(1, this)
        // The first load uses whatever text the search field holds at this point, which may be
        // empty.
        lifecycleScope.launch { load() }
        binding!!.etSearch.setOnEditorActionListener(FragmentEditorActionListener(1, this))
    }

    // 검색어로 첫 페이지(20개)를 불러온 뒤 각 방 정보를 조회
    suspend fun load() {
            runCatching {
                withLoadingDialog {
                    // The search text may be null and is passed as is; the request is always page
                    // 1 with a size of 20.
                    val dto = repository.listPublic(binding!!.etSearch.text?.toString(), 1, 20)
                    enrich(repository, dto.content)
                }
            }.onSuccess { result ->
                searchResults.clear()
                searchResults.addAll(result.rows)
                // Uses ?. because the view may have been destroyed while the request ran; in that
                // case only searchResults is updated.
                binding?.rvList?.adapter?.notifyDataSetChanged()
                // 결과가 비어 있고 조회 실패가 있었으면 알림
                if (result.rows.isEmpty() && result.publicItemCount > 0) {
                    Toast.makeText(requireContext(), R.string.study_room_join_search_lookup_failed, Toast.LENGTH_SHORT).show()
                }
            }
            .onFailure { t -> Toast.makeText(requireContext(), PermissionUtils.getErrorMessage(requireContext(), t), Toast.LENGTH_SHORT).show() }
    }
}
