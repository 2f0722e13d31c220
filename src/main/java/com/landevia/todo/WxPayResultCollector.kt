/*
 * Collects payment result codes from a flow: for each one it waits for pollPayState on the IO
 * dispatcher, then hides the fragment's progress and shows a toast.
 */
package com.landevia.todo

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class WxPayResultCollector(
    private val fragment: MemberUpgradeFragment
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        handlePayResult(value)
    }

    private suspend fun handlePayResult(code: Int) {
        withContext(Dispatchers.IO) {
            MemberUpgradeFragment.pollPayState()
        }
        fragment.hideProgress()
        // 0 means completed and -2 cancelled; any other code is shown with its number, for example
        // 5 gives the error-code message with 5.
        val msg = when (code) {
            0 -> "支付完成"
            -2 -> "支付已取消"
            else -> "支付未完成（错误码 $code）"
        }
        Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
