/*
 * Shows the user's lottery entries and wins in two tab panels, fed by LiveData from a view model
 * scoped to the nav_lottery_mine back stack entry. onViewCreated sets up the toolbar, tabs, four
 * RecyclerViews and the observers, then calls refreshAll and shows panel 0. Records and prizes
 * both redraw through updateContent, while overview, winners and loading each have their own
 * observer. When a load ends without an error, the overview, history and winners are fingerprinted
 * and passed to the activity-scoped badge view model.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import com.landevia.todo.api.LotteryMyOverviewResponse
import com.landevia.todo.badge.LotteryFingerprint
import com.landevia.todo.viewmodel.LotteryMineViewModel
import com.landevia.todo.viewmodel.MineTabBadgeViewModel
import com.landevia.todo.databinding.FragmentLotteryMineBinding
import app.ui.LotteryListAdapter
import app.ui.LotteryMineClickListener
import app.ui.LotteryMineRefreshListener
import app.ui.OverviewAdapter
import app.ui.TabSelectedListener
import app.lockdown.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

/** 我的抽獎：報名與中獎兩個分頁。 */
class LotteryMineFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; each binding!! outside that window
     * throws.
     */
    var binding: FragmentLotteryMineBinding? = null

    /**
     * Loading value seen last, so the loading observer can detect a true-to-false change; starts
     * false, so an initial false value never marks the badge.
     */
    var wasLoading = false

    // ViewModel 綁定在導覽圖 nav_lottery_mine 的返回堆疊項目上
    val viewModel: LotteryMineViewModel by viewModels(
        ownerProducer = { findNavController().getBackStackEntry(R.id.nav_lottery_mine) },
    )
    /**
     * Scoped to the activity, so every fragment of that activity shares this instance.
     */
    val badgeViewModel: MineTabBadgeViewModel by activityViewModels()

    val overviewAdapter = OverviewAdapter(this)
    val ticketsAdapter = LotteryListAdapter(this, 0)
    val pastTicketsAdapter = LotteryListAdapter(this, 0)
    val winsAdapter = LotteryListAdapter(this, 1)
    /**
     * Formats in DateUtils.timeZone rather than the device time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).apply {
        timeZone = DateUtils.timeZone
    }

    /**
     * Read by updateContent to pick the toggle text and past-list visibility, so updateContent
     * must run after it changes.
     */
    var pastTicketsExpanded = false

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        binding = FragmentLotteryMineBinding.inflate(inflater, group, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Hard cast: hosting this fragment in any other activity throws ClassCastException.
        val mainActivity = requireActivity() as MainActivity
        mainActivity.setSupportActionBar(binding!!.toolbar)
        binding!!.toolbar.setNavigationOnClickListener(LotteryMineClickListener(this, 1))

        binding!!.tabLottery.addTab(binding!!.tabLottery.newTab().apply { setText(R.string.lottery_tab_tickets) })
        binding!!.tabLottery.addTab(binding!!.tabLottery.newTab().apply { setText(R.string.lottery_tab_wins) })
        binding!!.tabLottery.addOnTabSelectedListener(TabSelectedListener(1, this))

        binding!!.rvOverview.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvOverview.adapter = overviewAdapter
        binding!!.rvTickets.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvTickets.adapter = ticketsAdapter
        binding!!.rvTicketsPast.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvTicketsPast.adapter = pastTicketsAdapter
        binding!!.btnTogglePastTickets.setOnClickListener(LotteryMineClickListener(this, 0))

        binding!!.rvWins.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvWins.adapter = winsAdapter
        binding!!.swipeRefresh.setOnRefreshListener(LotteryMineRefreshListener(this))

        viewModel.result.observe(viewLifecycleOwner) { overview ->
            val items = if (overview != null) listOf(overview) else emptyList()
            overviewAdapter.items = items
            overviewAdapter.showButton = true
            // The adapter takes a plain list, so it needs a full refresh.
            overviewAdapter.notifyDataSetChanged()
            binding!!.rvOverview.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }
        // Records and prizes both feed updateContent, which reads both current values, so either
        // change redraws both lists.
        viewModel.records.observe(viewLifecycleOwner) { list ->
            updateContent()
        }
        viewModel.prizes.observe(viewLifecycleOwner) { list ->
            updateContent()
        }
        viewModel.winners.observe(viewLifecycleOwner) { winners ->
            winsAdapter.submitList(winners)
            val empty = winners.isEmpty()
            binding!!.tvEmptyWins.visibility = if (empty) View.VISIBLE else View.GONE
            binding!!.rvWins.visibility = if (empty) View.GONE else View.VISIBLE
        }
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            binding!!.swipeRefresh.isRefreshing = loading == true
            val isLoading = loading == true
            // 載入剛結束且沒有錯誤時，以最新資料更新徽章
            if (wasLoading && !isLoading && viewModel.error.value?.isNullOrBlank() != false) {
                badgeViewModel.markLotterySeenWithFingerprint(
                    LotteryFingerprint.build(
                        LotteryMyOverviewResponse(
                            viewModel.resultLive.value,
                            viewModel.history.value ?: emptyList(),
                        ),
                        viewModel.winnersLive.value,
                    ),
                )
            }
            wasLoading = isLoading
        }
        viewModel.error.observe(viewLifecycleOwner) { msg ->
            if (!msg.isNullOrBlank()) {
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                // Clears the message so the toast is not shown again when observation restarts.
                viewModel.errorLive.value = null
            }
        }

        // Tied to viewLifecycleOwner, so the listener is removed with the view; the key is
        // answered by the same refresh listener used for swipe refresh.
        requireParentFragment().childFragmentManager.setFragmentResultListener(
            "lottery_shipping_ok", viewLifecycleOwner, LotteryMineRefreshListener(this),
        )
        // Observers are registered first, so the loading true-then-false transition from this
        // refresh is seen.
        viewModel.refreshAll()
        showTab(0)
    }

    fun updateContent() {
        val records = viewModel.records.value ?: emptyList()
        val prizes = viewModel.prizes.value ?: emptyList()

        ticketsAdapter.submitList(records)
        pastTicketsAdapter.submitList(prizes)

        val hasRecords = records.isNotEmpty()
        val hasPrizes = prizes.isNotEmpty()
        // Example: no records and 3 prizes hides the general empty text, shows the active hint,
        // hides rvTickets and shows the toggle with the expand text formatted with 3.
        binding!!.tvEmptyTickets.visibility = if (hasRecords || hasPrizes) View.GONE else View.VISIBLE
        binding!!.tvEmptyActiveHint.visibility = if (!hasRecords && hasPrizes) View.VISIBLE else View.GONE

        binding!!.rvTickets.visibility = if (hasRecords) View.VISIBLE else View.GONE
        binding!!.btnTogglePastTickets.visibility = if (hasPrizes) View.VISIBLE else View.GONE
        if (hasPrizes) {
            binding!!.btnTogglePastTickets.text = if (pastTicketsExpanded) {
                getString(R.string.lottery_tickets_collapse_past)
            } else {
                getString(R.string.lottery_tickets_expand_past, prizes.size)
            }
            binding!!.rvTicketsPast.visibility = if (pastTicketsExpanded) View.VISIBLE else View.GONE
        } else {
            // With no prizes the past list stays hidden whatever pastTicketsExpanded holds.
            binding!!.rvTicketsPast.visibility = View.GONE
        }
    }

    fun showTab(i: Int) {
        // Only 0 selects the tickets panel; any other value shows the wins panel.
        val isTickets = i == 0
        binding!!.panelTickets.visibility = if (isTickets) View.VISIBLE else View.GONE
        binding!!.panelWins.visibility = if (isTickets) View.GONE else View.VISIBLE
    }
}
