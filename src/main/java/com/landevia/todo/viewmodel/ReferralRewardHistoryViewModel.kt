/*
 * Fetches the user's claimed and expired referral rewards into two lists, and pendingLive holds
 * the error text from the latest load. loadAll runs fetchAll in viewModelScope, and every update
 * uses postValue, so fetchAll can be called from any thread.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.ReferralRewardHistoryItemDto
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

/**
 * 推荐奖励记录页 ViewModel：已领取与已过期的推荐奖励
 */
class ReferralRewardHistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(application)

    val rewardsLive = MutableLiveData<List<ReferralRewardHistoryItemDto>>(emptyList())
    val rewards: LiveData<List<ReferralRewardHistoryItemDto>> = rewardsLive

    val historyLive = MutableLiveData<List<ReferralRewardHistoryItemDto>>(emptyList())
    val history: LiveData<List<ReferralRewardHistoryItemDto>> = historyLive

    val pendingLive = MutableLiveData<String?>(null)
    val pending: LiveData<String?> = pendingLive

    fun loadAll() { viewModelScope.launch { fetchAll() } }

suspend fun fetchAll() {
    // When logged out, both lists are emptied but pendingLive keeps whatever it held, because the
    // clear below is skipped.
    if (!auth.isLoggedIn()) {
        rewardsLive.postValue(emptyList())
        historyLive.postValue(emptyList())
        return
    }
    pendingLive.postValue(null)
    try {
        val claimedResp = RetrofitClient.userApi.getReferralHistoryClaimed()
        val expiredResp = RetrofitClient.userApi.getReferralHistoryExpired()
        if (claimedResp.isSuccess) {
            rewardsLive.postValue(claimedResp.data ?: emptyList())
        } else {
            pendingLive.postValue(claimedResp.message)
        }
        if (expiredResp.isSuccess) {
            historyLive.postValue(expiredResp.data ?: emptyList())
        } else if (claimedResp.isSuccess) {
            pendingLive.postValue(expiredResp.message)
        }
    } catch (e: Exception) {
        pendingLive.postValue(e.message ?: "加载失败")
    }
}
}
