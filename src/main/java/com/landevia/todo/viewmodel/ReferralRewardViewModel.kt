/*
 * Lists referral chests and claims one with a chosen reward type. loadChests and applyChoice
 * launch fetchChests and claimChest in viewModelScope, and a successful claim refreshes the user
 * for MEMBER_7D and starts a new chest fetch. All state is posted with postValue. The claim
 * outcome goes to resultLive ("OK" or error text) and load errors go to userLive. The response's
 * pending count, year-month and expiry millis go to loadingLive, messageLive and balanceLive.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.ReferralChestClaimRequest
import com.landevia.todo.api.ReferralChestDto
import com.landevia.todo.api.ReferralInviteeBindClaimRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

class ReferralRewardViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(getApplication<Application>())

    // LiveData used by ReferralRewardFragment
    val chestsLive = MutableLiveData<List<ReferralChestDto>>(emptyList())
    val chests: LiveData<List<ReferralChestDto>> = chestsLive
    val loadingLive = MutableLiveData(0)
    val loading: LiveData<Int> = loadingLive
    val messageLive = MutableLiveData("")
    val message: LiveData<String> = messageLive
    val balanceLive = MutableLiveData(0L)
    val balance: LiveData<Long> = balanceLive
    val userLive = MutableLiveData<String?>(null)
    val user: LiveData<String?> = userLive
    val resultLive = MutableLiveData<String?>(null)
    val result: LiveData<String?> = resultLive

    fun loadChests() { viewModelScope.launch { fetchChests() } }

    fun applyChoice(chest: ReferralChestDto, rewardType: String) { viewModelScope.launch { claimChest(chest, rewardType) } }

    /**
     * Only a successful response with data updates AuthManager. An exception thrown here reaches
     * claimChest's catch, so resultLive gets its message instead of "OK".
     */
    private suspend fun refreshUserFromServer() {
        val response = RetrofitClient.userApi.getCurrentUser()
        if (response.isSuccess && response.data != null) {
            auth.updateFromUserInfo(response.data!!)
        }
    }

suspend fun claimChest(chest: ReferralChestDto, rewardType: String) {
    resultLive.postValue(null)
    try {
        // A null chestKind counts as INVITER. Only INVITEE_BIND uses the bind endpoint, which
        // takes just the reward type.
        val response = if ((chest.chestKind ?: "INVITER") == "INVITEE_BIND") {
            RetrofitClient.userApi.claimInviteeBindChest(ReferralInviteeBindClaimRequest(rewardType))
        } else {
            // Every other kind needs inviteeId. Without it the claim stops with "数据异常" and no
            // request is sent.
            val iid = chest.inviteeId ?: run {
                resultLive.postValue("数据异常")
                return
            }
            RetrofitClient.userApi.claimReferralChest(
                ReferralChestClaimRequest(iid, rewardType)
            )
        }
        if (response.isSuccess) {
            if (rewardType == "MEMBER_7D") {
                refreshUserFromServer()
            }
            // Reload the chest list without waiting for it
            viewModelScope.launch { loadChests() }
            // "OK" is posted right after the reload is launched, before the new chest list
            // arrives.
            resultLive.postValue("OK")
        } else {
            resultLive.postValue(response.message ?: "领取失败")
        }
    } catch (e: Exception) {
        resultLive.postValue(e.message ?: "领取失败")
    }
}

suspend fun fetchChests() {
    // When logged out, only the chest list is emptied. The count, month, expiry and error keep
    // their old values.
    if (!auth.isLoggedIn()) {
        chestsLive.postValue(emptyList())
        return
    }
    userLive.postValue(null)
    try {
        val response = RetrofitClient.userApi.getReferralChests()
        if (response.isSuccess && response.data != null) {
            val d = response.data!!
            chestsLive.postValue(d.chests ?: emptyList())
            loadingLive.postValue(d.pendingChestCount)
            messageLive.postValue(d.yearMonth ?: "")
            balanceLive.postValue(d.monthExpiresAtMillis)
        } else {
            userLive.postValue(response.message ?: "加载失败")
        }
    } catch (e: Exception) {
        userLive.postValue(e.message ?: "网络错误")
    }
}
}
