/*
 * Displays the lottery history as a list, and shows an empty-state text instead when there are no
 * items. onCreateView inflates the layout, checks that the list, toolbar and empty text exist,
 * then binds them. onViewCreated sets the toolbar as the action bar with back navigation, attaches
 * the adapter and observes history from a view model shared across the nav_lottery_mine graph.
 * onDestroyView detaches the toolbar and drops the binding, so the binding is only usable between
 * these two callbacks.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.findNavController
import com.landevia.todo.viewmodel.LotteryMineViewModel
import com.landevia.todo.databinding.FragmentLotteryHistoryBinding
import app.ui.MixedItemAdapter

/** 抽奖历史列表（须在 nav_lottery_mine 图内） */
class LotteryHistoryFragment : Fragment() {

    /**
     * Scoping to the graph's back stack entry lets other screens in that graph share this history
     * data; getBackStackEntry throws if that graph is not on the back stack.
     */
    private val mineViewModel: LotteryMineViewModel by viewModels(
        ownerProducer = { findNavController().getBackStackEntry(R.id.nav_lottery_mine) },
    )
    private val adapter = MixedItemAdapter(this)

    private var binding: FragmentLotteryHistoryBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_lottery_history, container, false)
        // 记录当前查找的视图 ID，找不到时用于报错
        var missingId = R.id.rv_history
        val rvHistory = view.findViewById<View>(R.id.rv_history) as RecyclerView?
        if (rvHistory != null) {
            // Each lookup first updates missingId, so if the toolbar is absent the exception below
            // names toolbar rather than rv_history.
            missingId = R.id.toolbar
            val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar?
            if (toolbar != null) {
                missingId = R.id.tv_empty_history
                val tvEmptyHistory = view.findViewById<View>(R.id.tv_empty_history) as TextView?
                if (tvEmptyHistory != null) {
                    // The root view must be a CoordinatorLayout; any other root fails this cast.
                    val root = view as CoordinatorLayout
                    binding = FragmentLotteryHistoryBinding.bind(root)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as MainActivity).setSupportActionBar(binding!!.toolbar as Toolbar)
        (binding!!.toolbar as Toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        (binding!!.rvHistory as RecyclerView).setLayoutManager(LinearLayoutManager(requireContext()))
        (binding!!.rvHistory as RecyclerView).setAdapter(adapter)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, before
        // binding becomes null.
        mineViewModel.history.observe(viewLifecycleOwner) { items ->
            val list = items ?: emptyList()
            adapter.items = list
            adapter.notifyDataSetChanged()
            val empty = list.isEmpty()
            (binding!!.tvEmptyHistory as TextView).setVisibility(if (empty) View.VISIBLE else View.GONE)
            (binding!!.rvHistory as RecyclerView).setVisibility(if (empty) View.GONE else View.VISIBLE)
        }
    }

    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
        binding = null
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
