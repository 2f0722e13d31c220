/*
 * Hosts a child NavHostFragment's navigation graph behind a bottom navigation bar and keeps the
 * bar's selected item in step with the current destination. Taps on the bar go through
 * navigateToTab, and each destination change flows back through a listener into setSelectedTab.
 * suppressNavSelection breaks that loop, so a selection made by code does not navigate again.
 * Child navigation state survives view recreation in pendingNavState and process death in the
 * saved Bundle, with lastTabId and a launch argument as fallbacks.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.navOptions
import androidx.navigation.fragment.NavHostFragment
import com.landevia.todo.viewmodel.MineTabBadgeViewModel
import com.landevia.todo.databinding.FragmentMainTabHostBinding
import navigation.NavigationHelper

/**
 * 底栏标签页宿主：在子 [NavHostFragment] 中承载导航图，
 * 并让底栏的选中项与当前目的地保持一致。
 */
class MainTabHostFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the !! uses below only hold while the
     * view exists.
     */
    private var binding: FragmentMainTabHostBinding? = null

    private val mineTabBadgeViewModel: MineTabBadgeViewModel by activityViewModels()

    /**
     * While true, the bar's item listener accepts selections without navigating; setSelectedTab
     * sets it and clears it on a posted runnable.
     */
    internal var suppressNavSelection = false
    /**
     * Changes only when a tab destination is reached, so on a non-tab screen it keeps the last
     * tab.
     */
    internal var lastTabId: Int = R.id.nav_home

    /**
     * 在 [onDestroyView] 中保存的子导航状态，下一次 [onViewCreated] 时恢复。
     */
    private var pendingNavState: Bundle? = null

    /**
     * 目的地是否为导航图的起始目的地。
     */
    private fun isRootDestination(navController: NavController, destinationId: Int): Boolean =
        destinationId == navController.graph.startDestinationId

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentMainTabHostBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // 在清空 [binding] 之前保存子导航状态。
        val childNavHost = childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as? NavHostFragment
        // If no child host is found this stores null, and onViewCreated falls back to the saved
        // Bundle or a tab id.
        pendingNavState = childNavHost?.navController?.saveState()
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        val childNavHost = childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as? NavHostFragment ?: return
        val navController = childNavHost.navController
        val destination = navController.currentDestination ?: return
        val selectedTabId = binding!!.bottomNavigation.selectedItemId

        if (destination.id == selectedTabId) return

        // Reconciles bar and content after resume: a non-tab selection or a non-root destination
        // makes the bar follow the content. When content sits at the graph's start but another tab
        // is selected, content follows the bar, e.g. bar on nav_mine with content at start
        // navigates to nav_mine.
        if (selectedTabId !in NavigationHelper.tabIds) {
            selectTabForDestination(navController)
            return
        }

        if (!isRootDestination(navController, destination.id)) {
            selectTabForDestination(navController)
            return
        }

        if (selectedTabId != navController.graph.startDestinationId) {
            navigateToTab(navController, selectedTabId)
        } else {
            selectTabForDestination(navController)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The tab id is always written; the child state bundle only when a child host exists.
        outState.putInt(KEY_LAST_TAB_ID, lastTabId)
        (childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as? NavHostFragment)
            ?.navController
            ?.saveState()
            ?.let { outState.putBundle(KEY_TAB_NAV_STATE, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val childNavHost = childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment
        val navController = childNavHost.navController

        // 底栏不保存自身状态，选中项由子导航图的当前目的地决定。
        binding!!.bottomNavigation.isSaveEnabled = false

        // 优先恢复子导航状态；没有时切换到上次选中的标签或启动参数指定的标签。
        val restoredNavState = pendingNavState ?: savedInstanceState?.getBundle(KEY_TAB_NAV_STATE)
        // NO_TAB_ID (0) marks an absent key. A saved tab id that is in tabIds wins over the launch
        // argument.
        val pendingLastTabId = savedInstanceState?.getInt(KEY_LAST_TAB_ID, NO_TAB_ID) ?: NO_TAB_ID
        val launchTabId = arguments?.getInt(ARG_TAB_DESTINATION_ID, NO_TAB_ID) ?: NO_TAB_ID

        if (restoredNavState != null) {
            // Cleared so this state is restored only once; a later view recreation uses freshly
            // saved state.
            pendingNavState = null
            navController.restoreState(restoredNavState)
        } else {
            val targetTabId = when {
                pendingLastTabId != NO_TAB_ID && pendingLastTabId in NavigationHelper.tabIds -> pendingLastTabId
                launchTabId != NO_TAB_ID && launchTabId in NavigationHelper.tabIds -> launchTabId
                else -> NO_TAB_ID
            }
            if (targetTabId != NO_TAB_ID) {
                navigateToTab(navController, targetTabId)
            }
        }

        binding!!.bottomNavigation.setOnItemSelectedListener { item ->
            when {
                // Returning true lets the bar show the item without a second navigation; returning
                // false for a non-tab item leaves the selection unchanged.
                suppressNavSelection -> true
                item.itemId in NavigationHelper.tabIds -> {
                    navigateToTab(navController, item.itemId)
                    true
                }
                else -> false
            }
        }
        // 添加监听时会立即以当前目的地回调一次。
        val contentDestinationListener = NavController.OnDestinationChangedListener { controller, destination, _ ->
            if (destination.id in NavigationHelper.tabIds) {
                lastTabId = destination.id
            }
            selectTabForDestination(controller)
        }
        navController.addOnDestinationChangedListener(contentDestinationListener)
        // The badge starts hidden, and the observer then applies each LiveData value, with null
        // treated as hidden.
        binding!!.bottomNavigation.getOrCreateBadge(R.id.nav_mine).setVisible(false)
        mineTabBadgeViewModel.showProfileTabBadge.observe(viewLifecycleOwner) { show ->
            val enabled = show == true
            binding!!.bottomNavigation.getOrCreateBadge(R.id.nav_mine).setVisible(enabled)
        }

        // Syncs the bar with the destination after any restore or navigation above.
        selectTabForDestination(navController)
    }

    private fun selectTabForDestination(navController: NavController) {
        val destination = navController.currentDestination ?: return
        val tabId = destination.id.takeIf { it in NavigationHelper.tabIds } ?: return
        setSelectedTab(tabId)
    }

    internal fun setSelectedTab(tabId: Int) {
        // An item that is already selected returns before the flag is set, so no posted reset is
        // queued.
        if (binding!!.bottomNavigation.selectedItemId == tabId) return
        suppressNavSelection = true
        try {
            binding!!.bottomNavigation.selectedItemId = tabId
        } finally {
            // 下一帧再清除该标志，期间底栏的选中回调不触发导航。
            binding!!.bottomNavigation.post { suppressNavSelection = false }
        }
    }

    companion object {
        private const val ARG_TAB_DESTINATION_ID = "tab_destination_id"
        private const val NO_TAB_ID = 0

        /**
         * 子导航状态在 [Bundle] 中的键。
         */
        private const val KEY_TAB_NAV_STATE = "tab_nav_state"

        /**
         * 上次选中的标签 id，子导航状态缺失时使用。
         */
        private const val KEY_LAST_TAB_ID = "last_tab_id"

        /**
         * Called both from the bar and from onResume.
         */
        fun navigateToTab(
            navController: NavController,
            destinationId: Int
        ) {
            // 目的地已在顶部时不再导航；否则弹回到导航图的起始目的地后再导航。
            val currentId = navController.currentDestination?.id
            // A null current destination compares unequal, so navigation still happens.
            if (currentId == destinationId) {
                return
            }
            val startDestinationId = navController.graph.startDestinationId
            navController.navigate(
                destinationId,
                null,
                navOptions {
                    launchSingleTop = true
                    restoreState = true

                    // From start → A → B, navigating to C pops A and B but keeps start (inclusive
                    // = false), giving start → C. The popped entries are not saved, and
                    // launchSingleTop stops a duplicate copy of C on top.
                    popUpTo(startDestinationId) {
                        inclusive = false
                        saveState = false
                    }
                }
            )
        }
    }
}
