package com.landevia.todo.viewmodel

import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.ReferralChestClaimRequest
import com.landevia.todo.api.ReferralChestDto
import com.landevia.todo.api.ReferralInviteeBindClaimRequest
import com.landevia.todo.api.RetrofitClient
import kotlinx.coroutines.launch

suspend fun ReferralRewardViewModel.claimChest(chest: ReferralChestDto, rewardType: String) {
    resultLive.postValue(null)
    try {
        // A null chestKind is treated as an inviter chest.
        val response = if ((chest.chestKind ?: "INVITER") == "INVITEE_BIND") {
            RetrofitClient.userApi.claimInviteeBindChest(ReferralInviteeBindClaimRequest(rewardType))
        } else {
            // Inviter chests are claimed per invitee, so without an inviteeId no request is sent
            // and the error is reported instead.
            val iid = chest.inviteeId ?: run {
                resultLive.postValue("数据异常")
                return
            }
            RetrofitClient.userApi.claimReferralChest(
                ReferralChestClaimRequest(iid, rewardType)
            )
        }
        if (response.isSuccess) {
            // A membership reward changes the user's status, so the user is reloaded before
            // success is reported.
            if (rewardType == "MEMBER_7D") {
                refreshUserFromServer()
            }
            // Reload the chest list without waiting for it
            viewModelScope.launch { loadChests() }
            // "OK" is posted right away, before the chest reload finishes.
            resultLive.postValue("OK")
        } else {
            resultLive.postValue(response.message ?: "领取失败")
        }
    } catch (e: Exception) {
        resultLive.postValue(e.message ?: "领取失败")
    }
}

suspend fun ReferralRewardViewModel.loadChests() {
    if (!auth.isLoggedIn()) {
        chestsLive.postValue(emptyList())
        return
    }
    // userLive holds this screen's load error; clearing it hides an earlier failure.
    userLive.postValue(null)
    try {
        val response = RetrofitClient.userApi.getReferralChests()
        if (response.isSuccess && response.data != null) {
            val d = response.data!!
            chestsLive.postValue(d.chests ?: emptyList())
            // loadingLive carries the pending chest count here, not a busy flag.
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
