/*
 * Shows referral chests in a grid and opens a three-card choice dialog when one is tapped.
 * onCreateView holds the binding, onViewCreated wires the toolbar, the adapter and the view model
 * observers, then loads chests. Each observer is tied to viewLifecycleOwner, so it only writes
 * into the binding while the view exists.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.zalvebex.ReferralChestAdapter
import app.lockdown.DateUtils
import app.ui.ReferralChoiceListener
import com.landevia.todo.databinding.DialogReferralChoiceBinding
import com.landevia.todo.databinding.FragmentReferralRewardBinding
import com.landevia.todo.viewmodel.ReferralRewardViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReferralRewardFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding!! uses are valid only
     * between those calls.
     */
    private var binding: FragmentReferralRewardBinding? = null
    val viewModel: ReferralRewardViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val lBinding = FragmentReferralRewardBinding.inflate(inflater, container, false)
        binding = lBinding
        return lBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so dropping the binding here lets the old views be
        // freed.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        binding!!.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_refresh) {
                viewModel.loadChests()
                true
            } else ResultAndMenuListener(this, 4).onMenuItemClick(item)
        }

        // Each tap builds a new dialog, and each card gets a ReferralChoiceListener with the
        // chest, the dialog and choice index 0, 1 or 2, attached before show().
        val adapter = ReferralChestAdapter { chest ->
            val d = DialogReferralChoiceBinding.inflate(layoutInflater)
            AlertDialog.Builder(requireContext())
                .setView(d.root)
                .setNegativeButton(android.R.string.cancel, null)
                .create().also { dialog ->
                d.cardUnlock.setOnClickListener(ReferralChoiceListener(this, chest, dialog, 0))
                d.cardDelay.setOnClickListener(ReferralChoiceListener(this, chest, dialog, 1))
                d.cardMember.setOnClickListener(ReferralChoiceListener(this, chest, dialog, 2))
                dialog.show()
            }
        }
        binding!!.rvChests.layoutManager = GridLayoutManager(requireContext(), 3)
        binding!!.rvChests.adapter = adapter

        viewModel.chests.observe(viewLifecycleOwner) { list ->
            adapter.submitList(list)
            // Only one of tvEmpty and rvChests is visible, depending on whether the list is empty.
            binding!!.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            binding!!.rvChests.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        }

        viewModel.loading.observe(viewLifecycleOwner) { count: Int ->
            binding!!.tvPendingCount.text = "待开宝箱 $count"
        }
        // A value like year-07 splits into two parts and shows as year年7月, since toIntOrNull drops
        // the zero; a non-numeric month stays as written, other part counts show the raw text,
        // blank shows 本月.
        viewModel.message.observe(viewLifecycleOwner) { msg ->
            val yearMonth = msg.takeIf { it.isNotBlank() }?.let {
                it.split("-").let { parts ->
                    if (parts.size == 2) "${parts[0]}年${parts[1].toIntOrNull() ?: parts[1]}月" else it
                }
            } ?: "本月"
            binding!!.tvMonthLabel.text = yearMonth
        }
        // Only positive timestamps update the hint; calendar and formatter share
        // DateUtils.timeZone, not the device zone.
        viewModel.balance.observe(viewLifecycleOwner) { expireAt ->
            if (expireAt > 0) {
                val tz = DateUtils.timeZone
                val cal = Calendar.getInstance(tz).apply { timeInMillis = expireAt }
                val fmt = SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).apply { timeZone = tz }
                binding!!.tvExpireHint.text = "当月未领取的宝箱将于 ${fmt.format(cal.time)} 前有效，过期后不可领"
            }
        }
        viewModel.user.observe(viewLifecycleOwner) { error: String? ->
            if (error != null) {
                Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
            }
        }
        // OK shows a fixed success toast, other text is shown as is, and null is ignored.
        viewModel.result.observe(viewLifecycleOwner) { msg: String? ->
            if (msg != null) {
                if (msg == "OK") {
                    Toast.makeText(requireContext(), "领取成功", Toast.LENGTH_SHORT).show()
                    viewModel.resultLive.value = null
                } else {
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                    viewModel.resultLive.value = null
                }
            }
        }
        // Runs on each view creation, so returning to the fragment reloads the chests.
        viewModel.loadChests()
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
