/*
 * Shows the user's point total and a list of recent point events, taking both from a MineViewModel
 * through LiveData observers tied to the view lifecycle. The binding is created in onCreateView,
 * wired to the toolbar, options menu and list in onViewCreated, and cleared in onDestroyView, so
 * binding!! is valid only between those calls. onResume asks the view model to refetch events each
 * time the screen returns while logged in.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.PointsRulesDialogFragment
import com.landevia.todo.databinding.FragmentPointsDetailBinding
import app.ui.MixedItemAdapter
import com.landevia.todo.viewmodel.MineViewModel

class PointsDetailFragment : Fragment() {

    /**
     * Nullable so the view can be released in onDestroyView while the fragment instance stays on
     * the back stack.
     */
    private var binding: FragmentPointsDetailBinding? = null
    private val viewModel: MineViewModel by viewModels()
    private lateinit var pointsAdapter: MixedItemAdapter

    companion object {
        /**
         * Shown when totalPoints emits null, so the counter reads "0" instead of being blank.
         */
        const val INITIAL_POINTS = 0
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_points_detail, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_points_rules -> {
                // 显示积分规则对话框（无需传参）
                PointsRulesDialogFragment()
                    .show(childFragmentManager, "PointsRulesDialog")
                // True marks the item as handled; any other id returns false so default handling
                // runs.
                true
            }
            else -> false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPointsDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // Reload point events only while logged in
        if (viewModel.isLoggedInData.value == true) {
            viewModel.fetchCloudPointEvents()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // 1. Setup Toolbar
        (requireActivity() as MainActivity).setSupportActionBar(binding!!.toolbar)
        binding!!.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }

        // 2. Setup RecyclerView Adapter
        pointsAdapter = MixedItemAdapter()
        binding!!.pointsList.layoutManager = LinearLayoutManager(requireContext())
        binding!!.pointsList.adapter = pointsAdapter

        // 3. Observe VM Data

        // Observe Current Points
        viewModel.totalPoints.observe(viewLifecycleOwner, Observer { points ->
            binding!!.tvCurrentPoints.text = points?.toString() ?: INITIAL_POINTS.toString()
        })

        // Observe Recent Events List
        viewModel.recentEvents.observe(viewLifecycleOwner, Observer { events ->
            if (events.isNullOrEmpty()) {
                // If the list is empty, show the empty view and hide the RecyclerView
                binding!!.pointsList.visibility = View.GONE
                binding!!.emptyView.visibility = View.VISIBLE
            } else {
                // If data exists, show the RecyclerView and update the adapter list
                binding!!.pointsList.visibility = View.VISIBLE
                binding!!.emptyView.visibility = View.GONE
                // The adapter takes the whole list and redraws every row, with no per-item
                // diffing.
                pointsAdapter.items = events
                pointsAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        binding = null
    }
}
