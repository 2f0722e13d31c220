/*
 * Sells memberships in two ways. load reads the cached member status, then fetches jade plans and
 * WeChat pay plans, where failures give empty lists, and adds one button per plan. A jade purchase
 * is confirmed, calls purchaseByJade, then refreshes the account through pollPayState. A WeChat
 * purchase is confirmed by startPurchase; invokeLaunchWechatPay fetches prepay parameters and
 * sends a PayReq. The result arrives through the companion's payResults, which
 * WxPayResultCollector collects while the view exists. A payment that cannot be started is
 * reported to a collector as -1.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ui.PlanClickListener
import app.ui.ScrollPeekLayoutListener
import com.landevia.todo.api.MemberPayPrepayRequest
import com.landevia.todo.api.MemberPlanDto
import com.landevia.todo.api.MemberPurchaseRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.databinding.FragmentMemberUpgradeBinding
import com.landevia.todo.sync.SyncManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** 会员升级：套餐列表，玉璧兑换或微信支付。 */
class MemberUpgradeFragment : Fragment() {
    /**
     * Null outside the view's lifetime; the suspend code below checks it again after each network
     * call.
     */
    var binding: FragmentMemberUpgradeBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMemberUpgradeBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        // Collects only while the view exists. payResults has no replay, so a result emitted with
        // no collector is lost.
        viewLifecycleOwner.lifecycleScope.launch { payResults.collect(WxPayResultCollector(this@MemberUpgradeFragment)) }
        viewLifecycleOwner.lifecycleScope.launch { load() }
    }

    private suspend fun load() {
        // Reads the cached status, with no network call.
        val member = AuthManager.getInstance(requireContext()).isMemberActiveFromCache()
        // Returns if the view was destroyed during the suspending call above.
        val b = binding ?: return
        b.tvMemberStatus.setText(if (member) R.string.member_status_active else R.string.member_status_inactive)
        // Any failure or null data gives an empty list, and a null sortOrder sorts as 0.
        val plans = runCatching { RetrofitClient.memberApi.getPlans().data }.getOrNull().orEmpty().sortedBy { it.sortOrder ?: 0 }
        // Keeps plans with payEnabled exactly true and sorts by paySortOrder, then sortOrder, then
        // 0.
        val payPlans = runCatching { RetrofitClient.memberApi.getPayPlans().data }.getOrNull().orEmpty()
            .filter { it.payEnabled == true }.sortedBy { it.paySortOrder ?: it.sortOrder ?: 0 }
        // Checked again because the fetches suspend and the view may be gone.
        val v = binding ?: return
        // Buttons are appended, not replaced; load runs once per view creation.
        for (plan in plans) v.jadePlanContainer.addView(Button(requireContext()).apply {
            text = getString(R.string.member_plan_jade, plan.name, plan.priceJade ?: 0)
            setOnClickListener { confirmJadePurchase(plan) }
        })
        for (plan in payPlans) v.payTierContainer.addView(Button(requireContext()).apply {
            text = getString(R.string.member_plan_cny, plan.name, plan.priceCny ?: 0.0)
            setOnClickListener(PlanClickListener(this@MemberUpgradeFragment, plan, 1))
        })
        // Listens on every global layout of the pay-tier scroll, passing it the scroll view and
        // its container.
        v.payTierScroll.viewTreeObserver.addOnGlobalLayoutListener(ScrollPeekLayoutListener(v.payTierScroll, this, v.payTierContainer))
    }

    private fun confirmJadePurchase(plan: MemberPlanDto) {
        // The purchase runs in the view's scope, so it is cancelled if the view is destroyed.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.member_confirm_jade, plan.priceJade ?: 0, plan.name))
            .setPositiveButton(android.R.string.ok) { _, _ -> viewLifecycleOwner.lifecycleScope.launch { purchaseWithJade(plan.planKey) } }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private suspend fun purchaseWithJade(planKey: String) {
        val msg = try {
            val resp = RetrofitClient.memberApi.purchaseByJade(MemberPurchaseRequest(planKey))
            // Success needs both a successful response and data.success == true. The account is
            // refreshed before the status text changes.
            if (resp.isSuccess && resp.data?.success == true) {
                pollPayState()
                binding?.tvMemberStatus?.setText(R.string.member_status_active)
                getString(R.string.member_purchase_done)
            } else resp.message ?: getString(R.string.member_purchase_failed)
        } catch (e: Exception) {
            // Any exception shows its message, or the generic failure text.
            e.message ?: getString(R.string.member_purchase_failed)
        }
        // No toast if the fragment is no longer attached.
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    /** Asked from a pay tier: confirms, then starts the WeChat payment. */
    fun startPurchase(planKey: String, name: String) {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.member_confirm_wechat, name))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch { invokeLaunchWechatPay(this@MemberUpgradeFragment, planKey) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    suspend fun invokeLaunchWechatPay(fragment: MemberUpgradeFragment, planKey: String) {
        // hideProgress is the only method here that hides the progress again.
        fragment.binding?.progress?.visibility = View.VISIBLE
        // Any exception leaves params null, which counts as not paid.
        val params = try {
            RetrofitClient.memberApi.prepayWechatApp(MemberPayPrepayRequest(planKey)).data?.wxAppParams
        } catch (e: Exception) {
            null
        }
        // If params is null, the checks stop before any map value is read. A missing WeChat app or
        // a sendReq that returns false also counts as failure. Each field takes the map value's
        // string form, and a missing key leaves that field null.
        val api = WXAPIFactory.createWXAPI(fragment.requireContext(), WECHAT_APP_ID, true)
        // Without pay parameters (or WeChat) nothing is paid; the collector reports it as not done.
        if (params == null || !api.isWXAppInstalled || !api.sendReq(PayReq().apply {
                appId = params["appid"]?.toString(); partnerId = params["partnerid"]?.toString()
                prepayId = params["prepayid"]?.toString(); packageValue = params["package"]?.toString()
                nonceStr = params["noncestr"]?.toString(); timeStamp = params["timestamp"]?.toString(); sign = params["sign"]?.toString()
            })) {
            // Failure to start is handed straight to a new collector instance with -1, not through
            // payResults.
            WxPayResultCollector(fragment).emit(-1)
        }
    }

    fun hideProgress() {
        binding?.progress?.visibility = View.GONE
    }

    companion object {
        const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

        /** Pay results (WeChat's errCode) as the WeChat entry activity hands them on. */
        val payResults = MutableSharedFlow<Int>(extraBufferCapacity = 1)

        /** Reloads the account so a paid membership shows; unpaid leaves it as it was. */
        suspend fun pollPayState() {
            // Returns without a refresh when no application context is stored.
            val context = SyncManager.appContext ?: return
            // A failed request or null data leaves the cached account unchanged.
            val info = runCatching { RetrofitClient.userApi.getCurrentUser().data }.getOrNull() ?: return
            AuthManager.getInstance(context).updateFromUserInfo(info)
        }
    }
}
