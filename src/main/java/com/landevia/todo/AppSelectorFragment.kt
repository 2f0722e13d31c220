/*
 * Shows a list of apps from a ViewModel shared with the activity, where tapping a row toggles its
 * package name in the ViewModel's whitelist state, and lets the user switch between two lists by
 * tab and filter them by a search keyword. The whitelist observer copies the current whitelist
 * into the adapter's selectedPackages and redraws only the rows whose selection changed. The
 * listType field, written by the tab listener, decides which of the two list observers may push
 * data into the adapter. The view binding lives only between onCreateView and onDestroyView, so
 * every binding!! access must run inside that window.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zalvebex.AppSelectorAdapter
import app.lockdown.AppInfo
import androidx.navigation.fragment.findNavController
import com.landevia.todo.databinding.FragmentAppSelectorBinding
import com.google.android.material.tabs.TabLayout
import com.landevia.todo.viewmodel.AppRestrictionViewModel

class AppSelectorFragment : Fragment() {

    /**
     * Set back to null in onDestroyView so the fragment holds no view tree after teardown. It is
     * internal so SelectionCountListener can reach the buttons.
     */
    private var _binding: FragmentAppSelectorBinding? = null
    internal val binding get() = _binding

    internal lateinit var viewModel: AppRestrictionViewModel
    internal lateinit var adapter: AppSelectorAdapter

    /**
     * Gates which list observer is allowed to update the adapter.
     */
    internal var listType: Int = 0 // 0=系统, 1=三方

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAppSelectorBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 使用 requireActivity() 共享 ViewModel
        viewModel = ViewModelProvider(requireActivity())[AppRestrictionViewModel::class.java]

        // 设置 Adapter
        adapter = AppSelectorAdapter { position ->
            val app = adapter.currentList[position]
            // The position indexes adapter.currentList, so it is only valid against the list the
            // adapter is showing right now.
            val packageName = app.packageName

            // A null state counts as empty, so the first tap starts a new set.
            val currentSelected = viewModel.whitelistState.value ?: emptySet<String>()

            // Each tap toggles one package. For example, starting from {a, b}, tapping b gives {a}
            // and tapping c gives {a, b, c}.
            val newSet = if (packageName in currentSelected) {
                currentSelected - packageName
            } else {
                currentSelected + packageName
            }

            viewModel.updateWhitelistState(newSet)
        }

        // 设置 RecyclerView
        binding!!.rvApps.apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false
            )
            adapter = this@AppSelectorFragment.adapter
        }

        // Tab 切换监听
        binding!!.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or any position other than 1 falls back to 0.
                listType = when (tab?.position) {
                    0 -> 0  // systemApps
                    1 -> 1  // thirdPartyApps / userApps
                    else -> 0
                }
                if (listType == 0) viewModel.loadThirdPartyApps() else viewModel.loadSystemApps()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // 搜索输入监听
        binding!!.etSearch.addTextChangedListener { text ->
            viewModel.updateSearchKeywordState(text?.toString() ?: "")
        }

        // 返回按钮
        binding!!.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        //管理白名单
        binding!!.btnSave.setOnClickListener {
            // navigateUp pops this screen first, so the whitelist destination opens from the
            // previous screen.
            findNavController().navigateUp()
            findNavController().navigate(R.id.nav_whitelist, null)
        }

        // 批量添加白名单按钮
        binding!!.btnSelectAll.setOnClickListener {
            val currentSet = viewModel.whitelistState.value ?: emptySet()
            // An empty selection stops here with a toast, before anything is handed on.
            if (currentSet.isEmpty()) {
                Toast.makeText(requireContext(), "请先选择应用", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The whitelist limit for non-members is checked before anything is added.
            AppSelectorClickListener(this, 2).onClick(it)
        }

        // 观察系统应用列表
        viewModel.systemApps.observe(viewLifecycleOwner) { list ->
            // 只有在systemApps加载完成时才更新UI（即使列表为空）
            if (listType == 0) {
                // An empty list while selectedApps is true leaves the adapter and the visibility
                // of the views as they were.
                if (!shouldShowEmptyState(list)) {
                    updateList(list)
                }
            }
        }

        // 观察三方应用列表
        viewModel.thirdPartyApps.observe(viewLifecycleOwner) { list ->
            // 只有在thirdPartyApps加载完成时才更新UI（即使列表为空）
            if (listType == 1) {
                if (!shouldShowEmptyState(list)) {
                    updateList(list)
                }
            }
        }

        // 观察白名单变化，更新 adapter 的选中状态（高效更新，只更新变化的条目）
        viewModel.whitelist.observe(viewLifecycleOwner) { list ->
            val newWhitelistSet = list.toSet()
            // This snapshot must be taken before selectedPackages is cleared. Otherwise the diff
            // below would compare the new set with itself and refresh nothing.
            val oldSelectedSet = adapter.selectedPackages.toSet()

            adapter.selectedPackages.apply {
                clear()
                addAll(list)
            }
            // 找出发生变化的条目，只刷新变化的
            adapter.currentList.forEachIndexed { index, app ->
                val wasSelected = app.packageName in oldSelectedSet
                val isNowSelected = app.packageName in newWhitelistSet
                // For example, going from old {a, b} to new {b, c} refreshes rows a and c but not
                // b.
                if (wasSelected != isNowSelected) {
                    adapter.notifyItemChanged(index)
                }
            }
            // 更新已选择数量
            val count = list.size
            binding!!.tvSelectedCount.text = "已选择: $count"
            // With zero selected, the batch button is disabled and dimmed.
            binding!!.btnSelectAll.isEnabled = count > 0
            binding!!.btnSelectAll.alpha = if (count > 0) 1.0f else 0.5f
        }

        // 观察已选应用变化
        viewModel.selectedApps.observe(viewLifecycleOwner) { }

        // 加载应用列表
        viewModel.loadThirdPartyApps()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getInt("listType", DEFAULT_LIST_TYPE)
    }

    /**
     * 列表为空且 selectedApps 为 true 时返回 true，此时不刷新列表
     */
    private fun shouldShowEmptyState(list: List<AppInfo>): Boolean {
        // A selectedApps value of null or false counts as not empty-state.
        return list.isEmpty() && viewModel.selectedApps.value == true
    }

    private fun updateList(list: List<AppInfo>) {
        adapter.submitList(list)
        // Swaps the RecyclerView for the empty placeholder when the submitted list has no items.
        if (list.isEmpty()) {
            binding!!.rvApps.visibility = View.GONE
            binding!!.llEmptyState.visibility = View.VISIBLE
        } else {
            binding!!.rvApps.visibility = View.VISIBLE
            binding!!.llEmptyState.visibility = View.GONE
        }
    }

    companion object {
        const val DEFAULT_LIST_TYPE = 0

    }
}
