package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.ApiResponse
import com.landevia.todo.api.ReferralChestDto
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.UserInfo
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

class ReferralRewardViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(getApplication<Application>())

    // LiveData used by ReferralRewardFragment
    private val _chests = MutableLiveData<List<ReferralChestDto>>(emptyList())
    val chests: LiveData<List<ReferralChestDto>> = _chests

    private val _loading = MutableLiveData(0)
    val loading: LiveData<Int> = _loading

    private val _message = MutableLiveData("")
    val message: LiveData<String> = _message

    private val _balance = MutableLiveData(0L)
    val balance: LiveData<Long> = _balance

    private val _user = MutableLiveData<UserInfo?>(null)
    val user: LiveData<UserInfo?> = _user

    private val _result = MutableLiveData<ApiResponse<*>?>(null)
    val result: LiveData<ApiResponse<*>?> = _result

    fun loadChests() {
        viewModelScope.launch {
            // The loading text is set before the login check, so it is always replaced by one of
            // the outcomes below.
            _message.value = "加载中..."

            val currentInfo = auth.getCurrentUserInfo()
            val inviterId = currentInfo?.uuid ?: currentInfo?.email
            if (inviterId == null) {
                _chests.value = emptyList()
                _message.value = "请先登录"
                return@launch
            }

            try {
                // 获取开宝箱列表，显示在页面上
                val chestResp = RetrofitClient.getRewardApi().getReferralChests(inviterId)
                if (chestResp.isSuccess) {
                    val list = chestResp.data
                    // This may store null when the server returns no data, whereas the failure
                    // paths store an empty list.
                    _chests.value = list
                    _message.value = if (list.isNullOrEmpty()) "暂无可领取的奖励宝箱" else "共有 ${list.size} 个宝箱"
                } else {
                    _chests.value = emptyList()
                    _message.value = chestResp.message ?: "加载失败"
                }
            } catch (e: Exception) {
                android.util.Log.e("ReferralReward", "loadChests exception: ${e.message}", e)
                _chests.value = emptyList()
                _message.value = "加载失败"
            }
        }
    }

    fun claimChest(chest: ReferralChestDto, rewardType: String) {
        viewModelScope.launch {
            val currentInfo = auth.getCurrentUserInfo()
            val inviterId = currentInfo?.uuid ?: currentInfo?.email
            if (inviterId == null) {
                // A local 401 response stands in for the server result when no one is logged in,
                // so observers handle it like any failed response.
                _result.value = ApiResponse(code = 401, message = "请先登录", data = null)
                return@launch
            }

            val response = RetrofitClient.getRewardApi().claimReward(RetrofitClient.createClaimRequest(inviterId, chest, rewardType))
            // The raw response is published before the refresh, so observers see the claim result
            // even if the refresh fails.
            _result.value = response

            if (response.isSuccess) {
                // Refresh user info to get updated pointBalance
                try {
                    // A failed user refresh must not stop the chest list from reloading.
                    refreshUserFromServer()
                } catch (_: Exception) {
                    // ignore refresh failure
                }
                // Refresh chests list
                loadChests()
            }
        }
    }

    private suspend fun refreshUserFromServer() {
        val response = RetrofitClient.getUserApi().getCurrentUser()
        if (response.isSuccess && response.data != null) {
            // Only a successful response with data updates the stored user; failures leave it
            // unchanged.
            auth.updateFromUserInfo(response.data!!)
        }
    }
}
