package app.ui

import com.google.android.material.tabs.TabLayout
import com.landevia.todo.ReferralRewardHistoryFragment

class ReferralTabListener(
    val fragment: ReferralRewardHistoryFragment,
    val pageLoader: RecordListAdapter
) : TabLayout.OnTabSelectedListener {

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    /**
     * Stores the tab index before reloading so refreshList sees the new tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.selectedTab = tab.position
        ReferralRewardHistoryFragment.refreshList(fragment, pageLoader)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
