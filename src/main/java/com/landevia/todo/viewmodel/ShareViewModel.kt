package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.ReferralRewardDto
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.ShareInfo
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

/**
 * 分享邀请 ViewModel
 */
class ShareViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(application)

    // 分享信息
    private val _shareInfo = MutableLiveData<ShareInfo?>()
    val shareInfo: LiveData<ShareInfo?> = _shareInfo

    // 累计奖励记录
    private val _rewards = MutableLiveData<List<ReferralRewardDto>>(emptyList())
    val rewards: LiveData<List<ReferralRewardDto>> = _rewards

    // 统计数据
    private val _inviteCount = MutableLiveData(0)
    val inviteCount: LiveData<Int> = _inviteCount

    private val _points = MutableLiveData(0)
    val points: LiveData<Int> = _points

    private val _shareEnabled = MutableLiveData(false)
    val shareEnabled: LiveData<Boolean> = _shareEnabled

    // 加载状态
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * 加载分享信息和数据
     * @param onShareInfoLoaded 分享信息加载完成回调
     */
    fun loadData(onShareInfoLoaded: ((ShareInfo?) -> Unit)? = null) {
        viewModelScope.launch {
            _loading.value = true
            try {
                // 获取分享信息
                val shareResponse = RetrofitClient.getShareApi().getShareInfo()
                // A failed share-info request still continues to the rewards fetch below; the
                // callback fires only on success.
                if (shareResponse.isSuccess) {
                    _shareInfo.value = shareResponse.data
                    onShareInfoLoaded?.invoke(shareResponse.data)
                }

                // 获取奖励记录（需要当前用户ID）
                val currentUser = auth.getCurrentUserInfo()
                val inviterId = currentUser?.uuid ?: currentUser?.email
                if (inviterId != null) {
                    val rewardsResponse = RetrofitClient.getRewardApi().getRewards(inviterId)
                    if (rewardsResponse.isSuccess) {
                        val records = rewardsResponse.data?.records ?: emptyList()
                        _rewards.value = records
                        _inviteCount.value = records.size
                        // The invite count is the number of reward records, and points are the sum
                        // of their bonusPoints. For example, rewards of 10 and 20 give 2 invites
                        // and 30 points.
                        _points.value = records.sumOf { it.bonusPoints }
                        // Sharing is enabled only when at least one reward record exists.
                        _shareEnabled.value = records.isNotEmpty()
                    }
                }
            } catch (_: Exception) {
            }
            _loading.value = false
        }
    }
}
