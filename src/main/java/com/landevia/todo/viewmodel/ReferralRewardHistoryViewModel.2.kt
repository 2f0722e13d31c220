package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.RechargeApplicationDto
import com.landevia.todo.api.ReferralRewardDto
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

/**
 * 推荐奖励记录页 ViewModel：拉取推荐奖励明细 + 充值申请记录
 */
class ReferralRewardHistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(application)

    private val _rewards = MutableLiveData<List<ReferralRewardDto>>(emptyList())
    val rewards: LiveData<List<ReferralRewardDto>> = _rewards

    private val _history = MutableLiveData<List<RechargeApplicationDto>>(emptyList())
    val history: LiveData<List<RechargeApplicationDto>> = _history

    private val _pending = MutableLiveData<RechargeApplicationDto?>(null)
    val pending: LiveData<RechargeApplicationDto?> = _pending

    fun loadAll() {
        viewModelScope.launch {
            val currentInfo = auth.getCurrentUserInfo()
            val uuid = currentInfo?.uuid ?: currentInfo?.email
            // With no signed-in identity, all three lists are cleared, so a logged-out user never
            // sees stale data.
            if (uuid == null) {
                _rewards.value = emptyList()
                _history.value = emptyList()
                _pending.value = null
                return@launch
            }

            // 拉取推荐奖励明细
            val rewardsResponse = RetrofitClient.getRewardApi().getRewards(uuid)
            if (rewardsResponse.isSuccess) {
                // A successful response with null data shows an empty list.
                _rewards.value = rewardsResponse.data?.records ?: emptyList()
            } else {
                _rewards.value = emptyList()
            }

            // Recharge history and pending are always reset here; nothing in this method fills
            // them.
            _history.value = emptyList()
            _pending.value = null
        }
    }
}
