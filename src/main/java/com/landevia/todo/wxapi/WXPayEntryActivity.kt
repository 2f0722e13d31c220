/*
 * Hands the launching intent to the WeChat API, which calls back onResp with the payment outcome.
 * onResp forwards the error code to MemberUpgradeFragment.payResults and closes the activity, so
 * nothing is shown on screen.
 */
package com.landevia.todo.wxapi

import android.app.Activity
import android.os.Bundle
import com.landevia.todo.MemberUpgradeFragment
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat returns the pay result here; it goes on to MemberUpgradeFragment. */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, MemberUpgradeFragment.WECHAT_APP_ID).handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        MemberUpgradeFragment.payResults.tryEmit(resp.errCode)
        finish()
    }
}
