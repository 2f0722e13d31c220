/*
 * Works out the two red dots on the profile tab, lottery and share, and an OR of them, by
 * comparing fingerprints of current server data with "seen" fingerprints. The seen values are kept
 * per user, both in BadgeSeenStore and on the server. refresh first reconciles local and cloud
 * seen values through resolveSeenFingerprints, then fetches lottery and referral data and posts
 * both flags. The mark methods save a seen fingerprint locally, then to the cloud, then clear
 * their flag. All work runs on Dispatchers.IO, so flags are set with postValue.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.MineEntryBadgeSeenUpdateRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.badge.LotteryFingerprint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.BadgeSeenStore

/**
 * 聚合主界面「我的」Tab 上的小红点：抽奖有未看结果 / 分享有新的邀请或待领宝箱（「已看」指纹存于 [BadgeSeenStore] 并与云端同步）。
 */
class MineTabBadgeViewModel(application: Application) : AndroidViewModel(application) {

    private val badgeStore = BadgeSeenStore(application)
    private val authRepository = AuthManager.getInstance(application)

    private val _lotteryBadge = MutableLiveData(false)
    val lotteryBadge: LiveData<Boolean> = _lotteryBadge

    private val _shareBadge = MutableLiveData(false)
    val shareBadge: LiveData<Boolean> = _shareBadge

    /** 任一为真时在「我的」Tab 显示红点 */
    val showProfileTabBadge = MediatorLiveData<Boolean>()

    init {
        // Each source change recomputes from both current values, so the combined flag follows
        // whichever source changed last together with the other's stored value.
        showProfileTabBadge.addSource(lotteryBadge) { updateProfileBadge() }
        showProfileTabBadge.addSource(shareBadge) { updateProfileBadge() }
    }

    private fun updateProfileBadge() {
        // A null value counts as false.
        showProfileTabBadge.value = _lotteryBadge.value == true || _shareBadge.value == true
    }

    /**
     * 记录抽奖「已看」指纹（本地 + 云端），并清除抽奖红点。
     */
    fun markLotterySeenWithFingerprint(fp: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Without a cached user id nothing is saved and the badge keeps its current value.
            val userId = authRepository.getCachedUserId() ?: return@launch
            persistLotterySeen(userId, fp)
            // Cleared even if the cloud write failed, because persistLotterySeen swallows that
            // error.
            _lotteryBadge.postValue(false)
        }
    }

    /** 记录分享「已看」指纹（本地 + 云端），并清除分享红点。 */
    fun markShareSeenWithFingerprint(fp: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = authRepository.getCachedUserId() ?: return@launch
            persistShareSeen(userId, fp)
            _shareBadge.postValue(false)
        }
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            if (!authRepository.isLoggedIn()) {
                _lotteryBadge.postValue(false)
                _shareBadge.postValue(false)
                return@launch
            }
            val userId = authRepository.getCachedUserId() ?: run {
                _lotteryBadge.postValue(false)
                _shareBadge.postValue(false)
                return@launch
            }
            // A non-positive id is treated like having no user, so both badges are cleared.
            if (userId <= 0L) {
                _lotteryBadge.postValue(false)
                _shareBadge.postValue(false)
                return@launch
            }
            try {
                // Seen values are resolved before the fetches; an exception thrown by the cloud
                // read ends the whole refresh in the catch below.
                val (seenFp, shareSeen, lotteryFingerprintEligible) = resolveSeenFingerprints(userId)
                val overviewRes = RetrofitClient.lotteryApi.getMyOverview()
                val winsRes = RetrofitClient.lotteryApi.getMyWins(0, 100)
                // An unsuccessful response becomes null and is passed to LotteryFingerprint.build
                // as is.
                val overview = overviewRes.takeIf { it.isSuccess }?.data
                val wins = winsRes.takeIf { it.isSuccess }?.data?.list
                val current = LotteryFingerprint.build(overview, wins)
                // With no seen value, the badge needs a successful cloud read: if seenFp is null,
                // eligible is false and current is "X", nothing shows; if eligible is true, it
                // shows.
                val showLottery = current.isNotEmpty() && current != seenFp &&
                    (!seenFp.isNullOrEmpty() || lotteryFingerprintEligible)
                val referralSummaryRes = RetrofitClient.userApi.getReferralSummary()
                val referralChestOv = RetrofitClient.userApi.getReferralChests()
                // Failed responses count as 0.
                val invited = referralSummaryRes.takeIf { it.isSuccess }?.data?.invitedCount ?: 0
                val pendingC = referralChestOv.takeIf { it.isSuccess }?.data?.pendingChestCount ?: 0
                // 分享指纹：邀请人数 + 待领宝箱数
                val shareCurrent = "S|inv=$invited|pc=$pendingC"
                val showShare = when {
                    // A user with no invites, no chests and no seen record gets no dot. If a seen
                    // value exists and both counts fall to 0, "S|inv=0|pc=0" differs from it and
                    // the dot shows.
                    invited <= 0 && pendingC <= 0 && shareSeen == null -> false
                    shareCurrent == shareSeen -> false
                    else -> true
                }
                // Posted only when every call above succeeded; on an exception both flags keep
                // their previous values.
                _lotteryBadge.postValue(showLottery)
                _shareBadge.postValue(showShare)
            } catch (_: Exception) {
                // 静默失败，避免刷屏 Toast
            }
        }
    }

    private suspend fun persistLotterySeen(userId: Long, fingerprint: String) {
        // The local save comes first, so a failed cloud write still leaves a record here.
        badgeStore.saveLotterySeen(userId, fingerprint)
        try {
            RetrofitClient.userApi.updateMineEntryBadgeSeen(
                MineEntryBadgeSeenUpdateRequest(lotterySeenFingerprint = fingerprint)
            )
        } catch (_: Exception) {
            // 云端写入失败时仅保留本地记录
        }
    }

    private suspend fun persistShareSeen(userId: Long, fingerprint: String) {
        badgeStore.saveShareSeen(userId, fingerprint)
        try {
            RetrofitClient.userApi.updateMineEntryBadgeSeen(
                MineEntryBadgeSeenUpdateRequest(shareSeenFingerprint = fingerprint)
            )
        } catch (_: Exception) {
            // 云端写入失败时仅保留本地记录
        }
    }

    /**
     * @return Triple(当前抽奖 seen, 当前分享 seen, 云端 seen 是否读取成功)
     */
    private suspend fun resolveSeenFingerprints(userId: Long): Triple<String?, String?, Boolean> {
        val local = badgeStore.prefs
        var seenLottery = local.getString("lottery_fp_$userId", null)
        var seenShare = local.getString("share_fp_$userId", null)
        // This call is not guarded, so its exception propagates to refresh.
        val remote = RetrofitClient.userApi.getMineEntryBadgeSeen()
        if (!remote.isSuccess) {
            // On failure the local values are returned with the eligibility flag false.
            return Triple(seenLottery, seenShare, false)
        }
        val data = remote.data
        val cloudLottery = data?.lotterySeenFingerprint
        val cloudShare = data?.shareSeenFingerprint

        var elL: String? = null
        // A non-empty cloud value wins and overwrites the local one. A local-only value is queued
        // for upload.
        if (cloudLottery.isNullOrEmpty() && !seenLottery.isNullOrEmpty()) {
            // 云端空但有本地：稍后推到云端
            elL = seenLottery
        } else if (!cloudLottery.isNullOrEmpty()) {
            seenLottery = cloudLottery
            badgeStore.saveLotterySeen(userId, cloudLottery)
        }

        var elS: String? = null
        if (cloudShare.isNullOrEmpty() && !seenShare.isNullOrEmpty()) {
            elS = seenShare
        } else if (!cloudShare.isNullOrEmpty()) {
            seenShare = cloudShare
            badgeStore.saveShareSeen(userId, cloudShare)
        }
        // 本地有而云端无的指纹一次性推到云端，并以返回值为准
        if (elL != null || elS != null) {
            // A single update carries only the values that existed locally but not in the cloud.
            val merged = RetrofitClient.userApi.updateMineEntryBadgeSeen(
                MineEntryBadgeSeenUpdateRequest(
                    lotterySeenFingerprint = elL,
                    shareSeenFingerprint = elS
                )
            )
            // If the merge fails, the local values stay as seen, but the third element is still
            // true because the cloud read itself succeeded.
            if (merged.isSuccess) {
                merged.data?.lotterySeenFingerprint?.let { seenLottery = it; badgeStore.saveLotterySeen(userId, it) }
                merged.data?.shareSeenFingerprint?.let { seenShare = it; badgeStore.saveShareSeen(userId, it) }
            }
        }
        return Triple(seenLottery, seenShare, true)
    }
}
