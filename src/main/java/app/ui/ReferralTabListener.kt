package app.ui

import app.tabs.TabEntry
import app.tabs.TabSelectionListener
import com.landevia.todo.ReferralRewardHistoryFragment

class ReferralTabListener(
    val fragment: ReferralRewardHistoryFragment,
    val pageLoader: ReferralPageLoader
) : TabSelectionListener {

    override fun onTabUnselected(tab: TabEntry) {}

    /**
     * Stores the tab index before reloading so reloadPage sees the new tab.
     */
    override fun onTabSelected(tab: TabEntry) {
        fragment.currentTab = tab.position
        fragment.reloadPage(pageLoader)
    }

    override fun onTabReselected(tab: TabEntry) {}
}
