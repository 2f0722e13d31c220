/*
 * Backs a profile screen. It mirrors the signed-in user from AuthManager's userFlow into LiveData,
 * fetches the current user and card/jade balances from the server, and runs avatar and nickname
 * updates, logout, deletion-status checks and deletion revocation. Each action launches in
 * viewModelScope, writes through a private MutableLiveData, and exposes that same object through a
 * public property assigned in init. Successful profile responses are also written into
 * AuthManager's cache through updateFromUserInfo. Results reach the UI either as one-shot
 * EventWrapper messages or through onComplete callbacks.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.UpdateUserRequest
import com.landevia.todo.api.UserInfo
import com.landevia.todo.api.VerifyPasswordRequest
import com.landevia.todo.auth.AuthManager
import event.EventWrapper
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import state.DateFormats
import state.DeletionStatus

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The singleton obtained from the application supplies login state, userFlow and the local
     * user cache that several methods update.
     */
    private val authRepository = AuthManager.getInstance(application)

    // ⭐ 完整用户信息，监听变化
    val userInfo: MutableLiveData<UserInfo?>
    private val mutableUserInfo = MutableLiveData<UserInfo?>()

    val loading: MutableLiveData<Boolean>
    /**
     * Starts false, so a UI that binds before any request shows no progress indicator.
     */
    private val mutableLoading = MutableLiveData<Boolean>(false)

    val message: MutableLiveData<EventWrapper<String>>
    /**
     * Each message is posted as a fresh EventWrapper, one instance per notification.
     */
    private val mutableMessage = MutableLiveData<EventWrapper<String>>()

    // ⭐ 解锁签证余额
    val unlockAvailable: MutableLiveData<Int>
    /**
     * All three balances start at 0 and are reset to 0 whenever the observed user becomes null or
     * the flow fails.
     */
    private val mutableUnlockAvailable = MutableLiveData(0)

    // ⭐ 延期签证余额
    val delayAvailable: MutableLiveData<Int>
    private val mutableDelayAvailable = MutableLiveData(0)

    // ⭐ 玉余额
    val jadeBalance: MutableLiveData<Int>
    private val mutableJadeBalance = MutableLiveData(0)

    // ========== 账号注销相关 ==========
    val deletionStatus: MutableLiveData<DeletionStatus?>
    private val mutableDeletionStatus = MutableLiveData<DeletionStatus?>()

    /**
     * The public properties are only aliases: each is assigned the same instance as its private
     * counterpart, so writes through either name reach the same observers.
     */
    init {
        userInfo = mutableUserInfo
        loading = mutableLoading
        message = mutableMessage
        unlockAvailable = mutableUnlockAvailable
        delayAvailable = mutableDelayAvailable
        jadeBalance = mutableJadeBalance
        deletionStatus = mutableDeletionStatus

        // ⭐ 监听用户变化，自动更新 UI
        viewModelScope.launch {
            // A non-null user only replaces userInfo and leaves balances untouched, because
            // balances are filled by loadUserInfo; a null user clears everything.
            authRepository.userFlow
                .catch { e: Throwable ->
                    Log.e("ProfileViewModel", "观察 userFlow 失败", e)
                    // An upstream error is handled like a logout, and because catch ends the flow,
                    // no later user changes are observed for the life of this view model.
                    mutableUserInfo.postValue(null)
                    mutableUnlockAvailable.postValue(0)
                    mutableDelayAvailable.postValue(0)
                    mutableJadeBalance.postValue(0)
                }
                .collect { user ->
                    if (user != null) {
                        mutableUserInfo.postValue(user)
                    } else {
                        mutableUserInfo.postValue(null)
                        mutableUnlockAvailable.postValue(0)
                        mutableDelayAvailable.postValue(0)
                        mutableJadeBalance.postValue(0)
                    }
                }
        }

        // ⭐ 加载用户信息
        loadUserInfo()
    }

    /**
     * 更新预设头像
     * @param avatarId 预设头像 ID
     * @param bgColor 预设背景
     */
    fun updateAvatarPreset(avatarId: Int, bgColor: Int, onComplete: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            try {
                mutableLoading.postValue(true)
                // Only the two avatar fields are set in the request; bgColor is sent as
                // avatarBgId.
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.userApi.updateProfile(
                        UpdateUserRequest(
                            avatarPresetId = avatarId,
                            avatarBgId = bgColor
                        )
                    )
                }
                // Both the success flag and non-null data are required; a success with null data
                // takes the failure branch and shows the server message or the fallback text.
                if (response.isSuccess && response.data != null) {
                    // 更新本地 AuthManager 缓存
                    val user = response.data
                    authRepository.updateFromUserInfo(user)
                    // userInfo is posted directly in addition to updating the cache, so the screen
                    // refreshes without waiting for the cache.
                    mutableUserInfo.postValue(user)
                    mutableMessage.postValue(EventWrapper("头像已更新"))
                    // onComplete runs on the coroutine's main-thread context, after the message
                    // has been posted.
                    onComplete(true)
                } else {
                    mutableMessage.postValue(EventWrapper(response.message ?: "保存失败"))
                    onComplete(false)
                }
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "更新预设头像失败", e)
                mutableMessage.postValue(EventWrapper("保存失败: ${e.message}"))
                onComplete(false)
            } finally {
                // The finally block also runs on cancellation, so loading cannot stay true after
                // this coroutine ends.
                mutableLoading.postValue(false)
            }
        }
    }

    /**
     * 检查账号注销状态
     */
    fun checkDeletionStatus() {
        viewModelScope.launch {
            // When logged out, no request is made and any previous deletionStatus value is kept.
            if (!authRepository.isLoggedIn()) return@launch
            try {
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.userApi.getDeletionStatus()
                }
                if (response.isSuccess && response.data != null) {
                    val data = response.data
                    if ("PENDING_DELETE" == data.status) {
                        // Null or blank timestamps are treated as absent and fall through to the
                        // fixed fallback text.
                        val scheduledAtInstantText = data.deletionScheduledAt?.takeIf { it.isNotBlank() }
                        // The timestamp is parsed as an ISO-8601 instant, converted to the device
                        // time zone and formatted with DateFormats.deadlineFormatter; absent or
                        // unparsable text yields "30天后".
                        val deadlineAt = try {
                            scheduledAtInstantText?.let {
                                Instant.parse(it).atZone(ZoneId.systemDefault()).format(DateFormats.deadlineFormatter())
                            } ?: "30天后"
                        } catch (_: Exception) {
                            "30天后"
                        }

                        mutableDeletionStatus.postValue(
                            DeletionStatus(
                                status = data.status ?: "PENDING_DELETE",
                                daysRemaining = data.daysRemaining,
                                daysSinceRequest = data.daysSinceRequest,
                                canRevoke = data.canRevoke,
                                formattedDeadline = deadlineAt
                            )
                        )
                    } else {
                        // Any other status, a failed response or an exception all clear the value,
                        // so the UI cannot tell "no pending deletion" apart from "check failed".
                        mutableDeletionStatus.postValue(null)
                    }
                } else {
                    mutableDeletionStatus.postValue(null)
                }
            } catch (e: Exception) {
                // 请求失败时静默忽略
                mutableDeletionStatus.postValue(null)
            }
        }
    }

    /**
     * 加载用户信息（从服务器获取并同步本地缓存）
     */
    fun loadUserInfo() {
        viewModelScope.launch {
            if (!authRepository.isLoggedIn()) return@launch

            mutableLoading.postValue(true)
            try {
                // ⭐ 软超时 + finally 重置 loading，防止网络阻塞时卡死
                val result = withTimeoutOrNull(10000L) {
                    try {
                        val response = RetrofitClient.userApi.getCurrentUser()
                        response
                    } catch (e: Exception) {
                        Log.e("ProfileViewModel", "getCurrentUser 请求异常", e)
                        null
                    }
                }
                // loading 由 finally 统一重置，此处不做任何操作
                result?.let { r ->
                    if (r.isSuccess && r.data != null) {
                        Log.d("ProfileViewModel", "getCurrentUser 成功: id=${r.data.id}, nickname=${r.data.nickname}")
                        // 同步更新本地缓存
                        authRepository.updateFromUserInfo(r.data)
                        // ⭐ 后台线程获取余额数据
                        viewModelScope.launch(Dispatchers.IO) {
                            // ⭐ 用户已退出时跳过余额 API 调用，避免无意义的网络请求
                            if (!authRepository.isLoggedIn()) {
                                mutableUnlockAvailable.postValue(0)
                                mutableDelayAvailable.postValue(0)
                                mutableJadeBalance.postValue(0)
                                return@launch
                            }
                            // ⭐ 独立调用玉余额 API（单独 try/catch，失败不影响其他数据）
                            try {
                                val jadeResponse = RetrofitClient.jadeApi.getBalance()
                                if (jadeResponse.isSuccess && jadeResponse.data != null) {
                                    mutableJadeBalance.postValue(jadeResponse.data.balance)
                                }
                            } catch (e: Exception) { /* 失败不影响其他数据 */ }
                            // ⭐ 独立调用签证余额 API（单独 try/catch）
                            try {
                                val cardResponse = RetrofitClient.userCardApi.getBalance()
                                if (cardResponse.isSuccess && cardResponse.data != null) {
                                    mutableUnlockAvailable.postValue(cardResponse.data.unlockAvailable)
                                    mutableDelayAvailable.postValue(cardResponse.data.delayAvailable)
                                }
                            } catch (e: Exception) { /* 失败不影响其他数据 */ }
                        }
                    } else if (r.code == 2001) {
                        Log.w("ProfileViewModel", "Token 已过期")
                    } else {
                        Log.w("ProfileViewModel", "getCurrentUser 失败: code=${r.code}, msg=${r.message}")
                    }
                }
            } catch (e: Exception) {
                Log.w("ProfileViewModel", "加载用户信息失败: ${e.message}")
            } finally {
                // 请求结束后（无论成功、失败、超时、异常）都重置 loading，防止卡死
                mutableLoading.postValue(false)
            }
        }
    }

    /**
     * 退出登录，清理本地数据
     */
    fun logoutAndClear(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                // Local auth is cleared first, so the user is logged out locally even if the
                // server call fails; if clearAuth itself throws, the server is never called and
                // onComplete receives false.
                authRepository.clearAuth()
                // 通知服务器清理会话，失败不影响本地退出
                withContext(Dispatchers.IO) {
                    try {
                        RetrofitClient.authApi.logout()
                        Log.d("ProfileViewModel", "logout API 调用成功")
                    } catch (e: Exception) {
                        Log.w("ProfileViewModel", "调用 logout API 失败: ${e.message}")
                    }
                }
                // Reported as success once local clearing finishes, whatever the logout API
                // returned.
                onComplete(true)
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "退出登录失败", e)
                onComplete(false)
            }
        }
    }

    /**
     * 注销倒计时中，输入密码撤销申请恢复账号
     */
    fun revokeDeletionWithPassword(password: String, onComplete: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                // 1. 验证密码
                val verifyResp = withContext(Dispatchers.IO) {
                    RetrofitClient.userApi.verifyPassword(VerifyPasswordRequest(password))
                }
                if (!verifyResp.isSuccess) {
                    onComplete(false, verifyResp.message ?: "密码错误")
                    return@launch
                }
                // 2. 撤销注销
                val revokeResp = withContext(Dispatchers.IO) {
                    RetrofitClient.userApi.revokeAccountDeletion()
                }
                if (revokeResp.isSuccess) {
                    // Clearing the status on success hides the pending-deletion state without a
                    // further checkDeletionStatus call.
                    mutableDeletionStatus.postValue(null)
                    onComplete(true, null)
                } else {
                    onComplete(false, revokeResp.message ?: "撤销失败")
                }
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "撤销注销失败", e)
                // A thrown exception without a message reports "网络错误".
                onComplete(false, e.message ?: "网络错误")
            }
        }
    }

    /**
     * 修改用户昵称（更新服务器）
     * ⭐ 更新成功后同步本地缓存
     */
    fun updateNickname(nickname: String) {
        viewModelScope.launch {
            // A blank nickname returns silently, with no loading change and no message.
            if (nickname.isBlank()) return@launch

            mutableLoading.postValue(true)
            try {
                // Trimming happens after the blank check, so the value sent is never empty; for
                // example, "  Ann " is sent as "Ann".
                val response = RetrofitClient.userApi.updateProfile(
                    UpdateUserRequest(nickname = nickname.trim())
                )
                if (response.isSuccess && response.data != null) {
                    // userInfo is not posted directly here, unlike in updateAvatarPreset; only the
                    // AuthManager cache receives the new data.
                    authRepository.updateFromUserInfo(response.data)
                    mutableMessage.postValue(EventWrapper("昵称已更新"))
                } else {
                    Log.w("ProfileViewModel", "更新昵称失败: code=${response.code}, msg=${response.message}")
                    mutableMessage.postValue(EventWrapper("更新失败: ${response.message ?: "未知错误"}"))
                }
            } catch (e: Exception) {
                Log.w("ProfileViewModel", "updateNickname 请求异常: ${e.message}")
                mutableMessage.postValue(EventWrapper("更新失败: ${e.message ?: "网络错误"}"))
            } finally {
                mutableLoading.postValue(false)
            }
        }
    }
}
