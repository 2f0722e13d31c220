/*
 * Drives the home tab from several live sources. The preset table picks the pinned card, the auth
 * user flow fills the login card, and the view model supplies the study-room status and the
 * statistics. Seven views share one HomeClickListener class and are told apart by their index in a
 * list. The statistics grid is rebuilt whenever either the chosen cards or today's figures change,
 * and the figures are reloaded on every resume. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.databinding.FragmentHomeBinding
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.viewmodel.HomeViewModel
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.MixedItemAdapter
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

/** The home tab: login card, mode/schedule/preset entries, the pinned focus preset and today's statistics. */
class HomeFragment : Fragment() {
    /**
     * Null outside the view's lifetime, and binding throws if it is read then. Every observer
     * below is tied to viewLifecycleOwner, so none of them reads it late.
     */
    private var _binding: FragmentHomeBinding? = null
    val binding: FragmentHomeBinding get() = _binding!!

    /** The preset pinned on home (showOnHome), started by the preset card. */
    var focusPreset: FocusPresetEntity? = null

    val homeViewModel: HomeViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner stops updates when the view goes. The first preset
        // flagged showOnHome wins, and none shows the no-preset text.
        AppDatabase.getInstance(requireContext()).focusPresetDao().allPresets.observe(viewLifecycleOwner) { presets ->
            showPreset(presets.firstOrNull { it.showOnHome })
        }
        // Collection stops with the view lifecycle, so each emission still finds a live binding. A
        // null user shows the not-logged-in text; otherwise the nickname is shown, falling back to
        // the phone number.
        viewLifecycleOwner.lifecycleScope.launch {
            AuthManager.getInstance(requireContext()).userFlow.collect { user ->
                binding.loginCard.username.text = user?.let { it.nickname ?: it.phone } ?: getString(R.string.home_not_logged_in)
            }
        }
        // The list index becomes the listener's action code: 0 is the login card and 6 is
        // statistics edit. Reordering this list changes what each view does.
        listOf(binding.loginCard.card, binding.modeEntry, binding.scheduleEntry, binding.focusPresetEntry, binding.presetMore, binding.presetCard, binding.statisticsEdit)
            .forEachIndexed { action, v -> v.setOnClickListener(HomeClickListener(this, action)) }
        // With no status or no room, the fixed study-room label is shown.
        homeViewModel.studyRoomStatus.observe(viewLifecycleOwner) { me ->
            binding.studyRoomStatus.text = me?.room?.name ?: "自习室"
        }
        binding.studyRoomStatus.setOnClickListener { findNavController().navigate(R.id.nav_study_room_hub) }
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        // Both sources redraw the grid. Whichever has no value yet counts as empty, so the first
        // to arrive already shows cards.
        homeViewModel.selectedStatistics.observe(viewLifecycleOwner) { showStatistics() }
        homeViewModel.statisticsDataLive.observe(viewLifecycleOwner) { showStatistics() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so figures changed on other screens show when the user comes back.
        homeViewModel.loadStatisticsData()
    }

    /** The chosen statistics cards with today's figures ("--" until loaded). */
    private fun showStatistics() {
        // Builds a new adapter each time over a copy of the selected list, so the adapter never
        // holds the view model's own list; null values become empty.
        binding.recyclerView.adapter = MixedItemAdapter(ArrayList(homeViewModel.selectedStatistics.value.orEmpty()), homeViewModel.statisticsDataLive.value.orEmpty())
    }

    private fun showPreset(preset: FocusPresetEntity?) {
        // Kept for the preset card's click listener. It is null when no preset is pinned.
        focusPreset = preset
        binding.presetName.text = preset?.name ?: getString(R.string.home_no_preset)
        // With no preset, the duration line is left empty.
        binding.presetDuration.text = preset?.getDurationText() ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
