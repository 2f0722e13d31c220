/*
 * Backs a profile screen with LiveData for login state, profile, VIP flag, effort points, recent
 * point events, card counts, jade balance, account-deletion status and focus-day stats. The
 * authState collector in init drives most of it: on login it fills the cloud-backed values and
 * launches the fetch functions, and on logout it resets them. The totalPoints and recentEvents
 * mediators show local database data while logged out and cloud data while logged in, switching
 * whenever isLoggedIn changes. The fetch functions read isLoggedIn.value and return early unless
 * it is true, so they only do work after the collector has set it.
 */
package com.landevia.todo.viewmodel

import state.DateFormats
import state.DeletionStatusInfo
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.LandeViaApplication
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.UserInfo
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.model.PointEventEntity
import com.landevia.todo.repository.FocusDayStatsRepository
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MineViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the application object to be a LandeViaApplication; any other Application
     * subclass throws ClassCastException when the ViewModel is constructed.
     */
    private val database = (application as LandeViaApplication).database
    private val auth = AuthManager.getInstance(application)
    private val repository = FocusDayStatsRepository(application)

    val unlockCardCount = MutableLiveData(0)
    val delayCardCount = MutableLiveData(0)

    // 等级文字
    val levelText = MutableLiveData<String?>()
    /**
     * This getter returns the same MutableLiveData object rather than a copy, so observers of
     * either name see the same updates; the other *Data getters below work the same way.
     */
    val levelTextData get() = levelText

    // 头像：当前用户的缓存资料
    val focusStatus = MutableLiveData<UserInfo?>()
    val focusStatusData get() = focusStatus

    // 登录状态
    val isLoggedIn = MutableLiveData(false)
    val isLoggedInData get() = isLoggedIn

    val userProfile = MutableLiveData<UserInfo?>(null)
    val userProfileData get() = userProfile

    val isVip = MutableLiveData(false)
    val isVipData get() = isVip

    /**
     * Stays null until a cloud fetch succeeds, and is reset to null on failure or logout;
     * totalPoints turns null into 0.
     */
    private val totalPointsCloud = MutableLiveData<Int?>(null)

    // 玉璧余额
    val jadeBalance = MutableLiveData(0)
    val jadeBalanceData get() = jadeBalance

    private val cloudPointEvents = MutableLiveData<List<PointEventEntity>>(emptyList())

    // 注销候选期信息（null = 无候选期）
    val deletionInfo = MutableLiveData<DeletionStatusInfo?>(null)
    val deletionInfoData get() = deletionInfo

    // 专注天数
    private val focusDayStats = MutableLiveData(0 to 0)
    /**
     * Starts as 0 to 0 and goes back to 0 to 0 if refreshFocusDayStats fails, so observers never
     * receive null.
     */
    val focusDayStatsData get() = focusDayStats

    /**
     * Recomputed whenever any of its three sources changes; for example, unlock 2 and delay 1 give
     * "解锁卡 2 张 · 延时卡 1 张", and the value is null while logged out.
     */
    val cardSummaryText = MediatorLiveData<String?>().apply {
        fun update() {
            val loggedIn = isLoggedInData.value == true
            if (!loggedIn) { value = null; return }
            val unlock = unlockCardCount.value ?: 0
            val delay = delayCardCount.value ?: 0
            value = "解锁卡 $unlock 张 · 延时卡 $delay 张"
        }
        addSource(unlockCardCount) { update() }
        addSource(delayCardCount) { update() }
        addSource(isLoggedInData) { update() }
    }

    // 努力值总分：未登录取本地，已登录取云端
    val totalPoints = MediatorLiveData<Int>().apply {
        value = 0
        // The liveData builder runs its block once, when the mediator first becomes active, and
        // emits a single value. The local total is not queried again later, and the query passes
        // the full 0 to Long.MAX_VALUE range.
        val localPoints = liveData { emit(database.pointEventDao().getTotalPoints(0, Long.MAX_VALUE)) }
        addSource(localPoints) { pts ->
            if (isLoggedInData.value != true) value = pts ?: 0
        }
        addSource(totalPointsCloud) { pts ->
            if (isLoggedInData.value == true) value = pts ?: 0
        }
        // When login flips, the mediator switches to the last value of the other source. Right
        // after login this shows 0 until getPoints fills totalPointsCloud.
        addSource(isLoggedInData) { loggedIn ->
            if (loggedIn == true) value = totalPointsCloud.value ?: 0
            else value = localPoints.value ?: 0
        }
    }

    // 最近记录：未登录取本地，已登录取云端
    val recentEvents = MediatorLiveData<List<PointEventEntity>>().apply {
        // The local list is limited to the 10 most recent events. Like localPoints, it is emitted
        // only once.
        val localEvents = liveData { emit(database.pointEventDao().getRecentPointEvents(10)) }
        addSource(localEvents) { list ->
            if (isLoggedInData.value != true) value = list ?: emptyList()
        }
        addSource(cloudPointEvents) { list ->
            if (isLoggedInData.value == true) value = list
        }
        // Unlike the cloud source handler, this handler also covers a missing local value by
        // falling back to an empty list.
        addSource(isLoggedInData) { loggedIn ->
            value = (if (loggedIn == true) cloudPointEvents.value else localEvents.value) ?: emptyList()
        }
    }

    init {
        // Mirrors every user emitted by userFlow into focusStatus for the avatar.
        auth.userFlow.onEach { focusStatus.value = it }.launchIn(viewModelScope)
        // 观察用户登录状态
        auth.authState
            // 捕获 Flow 异常，并将各状态重置为默认值
            .catch { e ->
                Log.e("MineViewModel", "观察 userFlow 失败", e)
                // catch only sees errors from authState upstream. After it runs, the flow
                // completes, so later login changes are no longer observed and these defaults stay
                // in place.
                isLoggedIn.value = false
                levelText.value = "自律者"
                focusStatus.value = null
                totalPointsCloud.value = null
                userProfile.value = null
                isVip.value = false
                cloudPointEvents.value = emptyList()
            }
            .onEach { loggedIn ->
                isLoggedIn.value = loggedIn
                // The level text is set to the same fixed string in both the logged-in and
                // logged-out branches.
                levelText.value = "自律者"

                // isLoggedIn was set just above, before the fetch functions run. They return early
                // unless isLoggedIn.value is true, so this order matters.
                if (loggedIn) {
                    // 已登录：拉云端努力值总分
                    auth.getPoints()
                        .onSuccess { points ->
                            totalPointsCloud.value = points
                        }
                        .onFailure {
                            // Clearing the value makes totalPoints show 0 instead of a stale cloud
                            // total.
                            totalPointsCloud.value = null
                        }

                    // 拉取用户 Profile
                    auth.getUserProfile()
                        .onSuccess { userProfile.value = it }
                        .onFailure { /* 保持原值，不覆盖为 null */ }

                    // 拉取 VIP 状态
                    auth.getVipStatus()
                        .onSuccess { isVip.value = it }
                        // 拉取失败时保持默认值
                        .onFailure { Log.w("MineViewModel", "拉取 VIP 状态失败: ${it.message}") }

                    // 拉取努力值明细
                    fetchCloudPointEvents()
                    // 拉取用户卡库存
                    fetchUserCardBalance()
                    // 拉取玉璧余额
                    fetchCloudJadeBalance()
                } else {
                    // The logout reset leaves jadeBalance and focusStatus untouched; only the
                    // values listed here are cleared.
                    totalPointsCloud.value = null
                    userProfile.value = null
                    isVip.value = false
                    cloudPointEvents.value = emptyList()

                    // 未登录时清空卡库存
                    unlockCardCount.value = 0
                    delayCardCount.value = 0
                }
            }
            .launchIn(viewModelScope)
    }

    fun checkDeletionStatus() {
        viewModelScope.launch {
            // This check uses auth.isLoggedIn() directly, not the isLoggedIn LiveData.
            if (!auth.isLoggedIn()) { deletionInfo.postValue(null); return@launch }
            try {
                val apiResponse = withContext(Dispatchers.IO) {
                    RetrofitClient.userApi.getDeletionStatus()
                }
                // Only the PENDING_DELETE status produces deletion info; any other status, or a
                // failed response, clears it.
                if (apiResponse.isSuccess && apiResponse.data?.status == "PENDING_DELETE") {
                    val scheduledAt = apiResponse.data!!.deletionScheduledAt
                    // Instant.parse accepts only an ISO-8601 instant. A missing, blank or
                    // unparsable timestamp falls back to the text "30天后".
                    val displayDate = if (!scheduledAt.isNullOrBlank()) {
                        try {
                            Instant.parse(scheduledAt)
                                .atZone(ZoneId.systemDefault())
                                .format(DateFormats.deadlineFormatter())
                        } catch (_: Exception) { "30天后" }
                    } else "30天后"
                    // Both the raw server string and the formatted local-zone text are stored.
                    deletionInfo.postValue(DeletionStatusInfo(scheduledAt, displayDate))
                } else {
                    deletionInfo.postValue(null)
                }
            } catch (_: Exception) {
                // Network or parsing errors hide the deletion notice rather than showing a stale
                // one.
                deletionInfo.postValue(null)
            }
        }
    }

    fun clearAllData() {
        // The work runs on Dispatchers.IO because Room's clearAllTables cannot be called on the
        // main thread. No LiveData held here is reset by this call.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                database.clearAllTables()
            } catch (e: Exception) {
                Log.e("MineViewModel", "清空数据失败: ${e.message}")
            }
        }
    }

    /** 拉取玉璧余额（仅登录后） */
    fun fetchCloudJadeBalance() {
        viewModelScope.launch(Dispatchers.IO) {
            // The IO thread reads the LiveData value directly; this is the logged-in guard that
            // the init collector sets up.
            if (isLoggedIn.value != true) return@launch
            try {
                val resp = RetrofitClient.jadeApi.getBalance()
                // A balance is posted only when the response succeeds and carries one. Otherwise
                // the previous jadeBalance stays.
                val balance = if (resp.isSuccess) resp.data?.balance else null
                if (balance != null) jadeBalance.postValue(balance)
            } catch (e: Exception) {
                Log.e("MineViewModel", "拉取玉璧余额失败", e)
            }
        }
    }

    /**
     * 拉取云端努力值明细（第 0 页，每页 50 条）
     */
    fun fetchCloudPointEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            if (isLoggedIn.value != true) return@launch
            try {
                // Only the first page of at most 50 events is requested; nothing pages further.
                val resp = RetrofitClient.pointsApi.getEvents(page = 0, size = 50)
                val events = if (resp.isSuccess) resp.data else null
                if (events != null) {
                    // Each DTO becomes a PointEventEntity with id 0 and fallbacks for missing
                    // fields. A missing createdAt becomes the current time for both date and
                    // createdAt. toInt on sourceId keeps only the low 32 bits of the Long.
                    cloudPointEvents.postValue(events.map { dto ->
                        PointEventEntity(
                            0,
                            eventType = dto.eventType ?: "",
                            points = dto.points ?: 0,
                            date = dto.createdAt ?: System.currentTimeMillis(),
                            createdAt = dto.createdAt ?: System.currentTimeMillis(),
                            sourceId = (dto.sourceId ?: 0L).toInt()
                        )
                    })
                }
            } catch (e: Exception) {
                Log.e("MineViewModel", "拉取努力值明细失败", e)
            }
        }
    }

    // ── 免费卡库存 ──────────────────────────────────────────────────────────

    /** 拉取用户卡库存（仅登录后） */
    fun fetchUserCardBalance() {
        viewModelScope.launch(Dispatchers.IO) {
            if (isLoggedIn.value != true) return@launch
            try {
                val resp = RetrofitClient.userCardApi.getBalance()
                // Both counts come from the same response. If the call fails, both keep their
                // previous values; logout sets them to 0.
                if (resp.isSuccess && resp.data != null) {
                    unlockCardCount.postValue(resp.data!!.unlockAvailable)
                    delayCardCount.postValue(resp.data!!.delayAvailable)
                }
            } catch (e: Exception) {
                Log.e("MineViewModel", "拉取免费卡库存失败", e)
            }
        }
    }

    // ── 专注天数 ────────────────────────────────────────────────────────────

    fun refreshFocusDayStats() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The repository call runs on IO, and its pair is posted unchanged.
                val stats = repository.getFocusDayStats(getApplication())
                focusDayStats.postValue(stats)
            } catch (e: Exception) {
                Log.e("MineViewModel", "刷新专注天数失败", e)
                // Any failure posts 0 to 0, so the screen shows zeros instead of an old value.
                focusDayStats.postValue(0 to 0)
            }
        }
    }

}
