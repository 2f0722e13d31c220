package app.ui

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.landevia.todo.LotteryMineFragment

/**
 * 我的奖品页：下拉刷新或收到页面结果时重新加载列表
 */
internal class LotteryMineRefreshListener(
    private val fragment: LotteryMineFragment
) : SwipeRefreshLayout.OnRefreshListener, FragmentResultListener {
    /**
     * Clearing isLoaded before reload marks the page as not loaded until the view model delivers
     * fresh data.
     */
    private fun performCommandAndRefresh() {
        val f = fragment
        f.isLoaded = false
        fragment.viewModel.reload()
    }

    /**
     * Swipe-to-refresh and a fragment result both take the same reload path.
     */
    override fun onRefresh() { performCommandAndRefresh() }
    override fun onFragmentResult(requestKey: String, result: Bundle) { performCommandAndRefresh() }
}
