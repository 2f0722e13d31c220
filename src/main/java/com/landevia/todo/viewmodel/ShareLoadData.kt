/*
 * Loads the referral screen's data into a ShareViewModel and reports a short summary string
 * through an optional callback. A logged-out user gets reset values and "S|inv=0|pc=0" at once.
 * Otherwise the current user is refreshed from the server, with the cached user as fallback, and
 * then invitations, the referral summary and chests are fetched in sequence on IO. Early writes
 * use value and must run on the main thread; writes inside the IO blocks use postValue.
 */
package com.landevia.todo.viewmodel

import kotlinx.coroutines.withContext

internal suspend fun loadShareData(viewModel: ShareViewModel, callback: ((String) -> Unit)?) {
            if (!viewModel.auth.isLoggedIn()) {
                viewModel.shareInfoLive.value = null
                viewModel.rewardsLive.value = emptyList()
                viewModel.inviteCountLive.value = 0
                viewModel.pointsLive.value = 0
                viewModel.shareEnabledLive.value = false
                viewModel.loadingLive.value = false
                callback?.invoke("S|inv=0|pc=0")
                return
            }
            viewModel.shareEnabledLive.value = true
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                // A failed or throwing request gives null and leaves auth unchanged; a successful
                // one updates auth before the info is used.
                val fresh = try { val resp = com.landevia.todo.api.RetrofitClient.userApi.getCurrentUser(); if (resp.isSuccess && resp.data != null) resp.data?.also { viewModel.auth.updateFromUserInfo(it) } else null } catch (_: Exception) { null }
                val info = fresh ?: viewModel.auth.userFlow.value
                viewModel.shareInfoLive.postValue(info?.inviteCode)
                // True only when the user has an inviterId; false otherwise, including when no
                // user is known at all.
                viewModel.loadingLive.postValue(info?.inviterId != null)
            }
            var si: com.landevia.todo.api.ReferralSummaryResponse? = null
            var cs: com.landevia.todo.api.ReferralChestOverviewResponse? = null
            // One try covers all three calls, so an exception in an earlier call skips the later
            // ones. A non-success response skips only its own update.
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                try {
                    val invResp = com.landevia.todo.api.RetrofitClient.userApi.getInvitations()
                    if (invResp.isSuccess && invResp.data != null) viewModel.rewardsLive.postValue(invResp.data!!)
                    val sumResp = com.landevia.todo.api.RetrofitClient.userApi.getReferralSummary()
                    if (sumResp.isSuccess && sumResp.data != null) { si = sumResp.data; viewModel.pointsLive.postValue(sumResp.data.claimablePoints); viewModel.inviteCountLive.postValue(sumResp.data.invitedCount) }
                    val chestResp = com.landevia.todo.api.RetrofitClient.userApi.getReferralChests()
                    if (chestResp.isSuccess && chestResp.data != null) cs = chestResp.data
                } catch (_: Exception) {}
            }
            // 回调摘要：邀请人数与待领取宝箱数
            callback?.invoke("S|inv=${si?.invitedCount ?: 0}|pc=${cs?.pendingChestCount ?: 0}")
}
