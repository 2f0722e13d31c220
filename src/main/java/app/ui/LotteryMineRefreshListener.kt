/*
 * Acts as both the swipe-to-refresh listener and the fragment-result listener, so a pull gesture
 * and any delivered result each make the same refreshAll call on the fragment's view model.
 */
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
    private fun performCommandAndRefresh() {
        fragment.viewModel.refreshAll()
    }

    override fun onRefresh() { performCommandAndRefresh() }
    override fun onFragmentResult(requestKey: String, result: Bundle) { performCommandAndRefresh() }
}
