/*
 * Shows referral reward records in a list with two tabs, and shows an empty-state text in place of
 * the list when there is nothing to show. onCreateView checks that the four required child views
 * exist, then keeps a binding until onDestroyView clears it. Every later step uses binding!!, so
 * these steps depend on running between those two calls. onViewCreated adds the tabs and the
 * adapter, and re-renders through refreshList whenever rewards or history changes. Pending
 * messages are shown as short toasts. refreshList shows rewards when selectedTab is 0 and history
 * otherwise.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ObserverAdapter
import app.ui.ReferralTabListener
import app.ui.RecordListAdapter
import app.ui.ViewClickHandler
import com.google.android.material.tabs.TabLayout
import com.landevia.todo.databinding.FragmentReferralRewardHistoryBinding
import com.landevia.todo.viewmodel.ReferralRewardHistoryViewModel

class ReferralRewardHistoryFragment : Fragment() {

    private val viewModel: ReferralRewardHistoryViewModel by viewModels()
    private var binding: FragmentReferralRewardHistoryBinding? = null
    /**
     * refreshList reads this to pick its source: 0 means rewards, and any other value means
     * history.
     */
    var selectedTab = DEFAULT_TAB

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_referral_reward_history, container, false)
        // Tracks which required child is being looked up, for the error message below
        var missingId = R.id.rv_history
        val recyclerView = view.findViewById<RecyclerView>(missingId)
        // Each nested check moves missingId forward, so the thrown message names the first absent
        // child in the order rv_history, tab_layout, toolbar, tv_empty.
        if (recyclerView != null) {
            missingId = R.id.tab_layout
            val tabLayout = view.findViewById<TabLayout>(missingId)
            if (tabLayout != null) {
                missingId = R.id.toolbar
                val toolbar = view.findViewById<Toolbar>(missingId)
                if (toolbar != null) {
                    missingId = R.id.tv_empty
                    val emptyView = view.findViewById<TextView>(missingId)
                    if (emptyView != null) {
                        // The cast needs the layout root to be a CoordinatorLayout, or it throws
                        // ClassCastException.
                        binding = FragmentReferralRewardHistoryBinding.bind(view as CoordinatorLayout)
                        return binding!!.root
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view hierarchy go while the fragment itself lives
        // on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener(ViewClickHandler(this, 10))
        // Tabs are added in this order, so the first one has position 0, the value that
        // refreshList maps to rewards.
        binding!!.tabLayout.addTab(binding!!.tabLayout.newTab().setText("已领取"))
        binding!!.tabLayout.addTab(binding!!.tabLayout.newTab().setText("已过期"))
        val adapter = RecordListAdapter()
        binding!!.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvHistory.adapter = adapter
        // Both sources feed the same adapter, because only one list is shown at a time and a
        // change to either one may change the visible tab.
        viewModel.rewards.observe(viewLifecycleOwner, ObserverAdapter(14) { refreshList(this, adapter) })
        viewModel.history.observe(viewLifecycleOwner, ObserverAdapter(14) { refreshList(this, adapter) })
        binding!!.tabLayout.addOnTabSelectedListener(ReferralTabListener(this, adapter))
        // A null value is skipped, so a toast appears only for a non-null string.
        viewModel.pending.observe(viewLifecycleOwner, ObserverAdapter(14) { message ->
            (message as String?)?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        })
        viewModel.loadAll()
        // Renders whatever values are present now; if neither has a value yet, the empty text
        // shows.
        refreshList(this, adapter)
    }

    companion object {
        private const val DEFAULT_TAB = 0

        fun refreshList(fragment: ReferralRewardHistoryFragment, adapter: RecordListAdapter) {
            // For example, selectedTab 1 with history still null gives an empty list through
            // orEmpty, so tvEmpty becomes visible and rvHistory is hidden.
            val items = (if (fragment.selectedTab == 0) fragment.viewModel.rewards.value else fragment.viewModel.history.value)
                .orEmpty()
            adapter.items = items
            adapter.notifyDataSetChanged()
            fragment.binding!!.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            fragment.binding!!.rvHistory.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
