package app.ui

import com.landevia.todo.AppSelectorFragment
import com.landevia.todo.LotteryMineFragment
import com.landevia.todo.TodoFragment
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab

/**
 * 统一处理各页面 Tab 切换的 Listener
 */
internal class TabSelectedListener(
    private val mode: Int,
    private val fragment: androidx.fragment.app.Fragment
) : OnTabSelectedListener {
    override fun onTabSelected(tab: Tab?) {
        when (mode) {
            0 -> { // 应用选择页Tab切换
                val f = fragment as AppSelectorFragment
                // A null tab falls back to index 0; an index other than 0 or 1 is stored but loads
                // nothing.
                f.listType = tab?.position ?: 0
                when (f.listType) {
                    0 -> f.viewModel.loadThirdPartyApps()
                    1 -> f.viewModel.loadSystemApps()
                }
                // 按当前列表类型再次加载
                when (f.listType) {
                    0 -> f.viewModel.loadThirdPartyApps()
                    1 -> f.viewModel.loadSystemApps()
                }
            }
            1 -> { // 我的奖品页Tab切换
                val f = fragment as LotteryMineFragment
                f.showTab(tab?.position ?: 0)
            }
            else -> { // 待办页Tab切换
                val f = fragment as TodoFragment
                f.refreshTasks()
            }
        }
    }
    override fun onTabUnselected(tab: Tab) {
        when (mode) {
            0, 1 -> {}
            else -> {}
        }
    }
    override fun onTabReselected(tab: Tab?) {
        when (mode) {
            0, 1 -> {}
            else -> { val f = fragment as TodoFragment; f.refreshTasks() }
        }
    }
}
