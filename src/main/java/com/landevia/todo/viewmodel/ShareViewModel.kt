/*
 * Exposes invite sharing data as LiveData pairs: a public mutable field that loadShareData fills
 * and a read-only view for observers. loadData launches that loader with this view model, and
 * refresh reuses it to report whether share info was obtained.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.InvitationRecordDto
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

/**
 * 分享邀请 ViewModel
 */
class ShareViewModel(application: Application) : AndroidViewModel(application) {

    val auth = AuthManager.getInstance(application)

    // 分享信息
    val shareInfoLive = MutableLiveData<String?>()
    /**
     * Each read-only property is the same object as its mutable field, so a value written to
     * either one reaches every observer.
     */
    val shareInfo: LiveData<String?> = shareInfoLive

    // 累计奖励记录
    val rewardsLive = MutableLiveData<List<InvitationRecordDto>>(emptyList())
    val rewards: LiveData<List<InvitationRecordDto>> = rewardsLive

    // 统计数据
    val inviteCountLive = MutableLiveData(0)
    val inviteCount: LiveData<Int> = inviteCountLive

    val pointsLive = MutableLiveData(0)
    val points: LiveData<Int> = pointsLive

    val shareEnabledLive = MutableLiveData(false)
    val shareEnabled: LiveData<Boolean> = shareEnabledLive

    // 加载状态
    val loadingLive = MutableLiveData(false)
    val loading: LiveData<Boolean> = loadingLive

    /**
     * 加载分享信息和数据
     * @param onShareInfoLoaded 摘要回调（见 loadShareData）
     */
    fun loadData(onShareInfoLoaded: ((String) -> Unit)? = null) {
        // The view model is passed in so that loadShareData can write the LiveData fields
        // directly.
        viewModelScope.launch { loadShareData(this@ShareViewModel, onShareInfoLoaded) }
    }

    /** 重新拉取用户信息与邀请码；成功 = 已拿到邀请码 */
    fun refresh(onDone: (Boolean, String?) -> Unit) = loadData { onDone(shareInfoLive.value != null, null) }
}
