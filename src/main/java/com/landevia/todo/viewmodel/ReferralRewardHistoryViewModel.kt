package com.landevia.todo.viewmodel

import com.landevia.todo.api.RetrofitClient

suspend fun ReferralRewardHistoryViewModel.loadAll() {
    // Logged-out users get empty lists and no request is made.
    if (!auth.isLoggedIn()) {
        rewardsLive.postValue(emptyList())
        historyLive.postValue(emptyList())
        return
    }
    // Clears the previous error so a stale message is not shown after a successful reload.
    pendingLive.postValue(null)
    try {
        val claimedResp = RetrofitClient.userApi.getReferralHistoryClaimed()
        val expiredResp = RetrofitClient.userApi.getReferralHistoryExpired()
        if (claimedResp.isSuccess) {
            rewardsLive.postValue(claimedResp.data ?: emptyList())
        } else {
            pendingLive.postValue(claimedResp.message)
        }
        // The claimed error, when present, takes precedence; the expired error only fills an empty
        // slot.
        if (expiredResp.isSuccess) {
            historyLive.postValue(expiredResp.data ?: emptyList())
        } else if (pendingLive.value == null) {
            pendingLive.postValue(expiredResp.message)
        }
    } catch (e: Exception) {
        pendingLive.postValue(e.message ?: "加载失败")
    }
}
