/*
 * Receives each emission of a nullable UserInfo flow and pushes it into one of two view models
 * chosen by kind. Kind 0 casts the owner to MineViewModel and fills its login, nickname, avatar,
 * points and membership fields. When a user is present it starts the follow-up loads, and it
 * zeroes them on logout. Any other kind casts the owner to ProfileViewModel, stores the user and
 * fetches or clears the economy summary.
 */
package com.landevia.todo.viewmodel

import androidx.lifecycle.AndroidViewModel
import avatar.AvatarInfo
import com.landevia.todo.api.UserInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 用户信息变化时的更新逻辑：kind 为 0 时更新 MineViewModel，否则更新 ProfileViewModel。
 */
class UserInfoCollector(private val owner: AndroidViewModel, private val kind: Int) : FlowCollector<UserInfo?> {

    override suspend fun emit(value: UserInfo?) {
        onUserInfo(value)
    }

    private fun onUserInfo(user: UserInfo?) {
        when (kind) {
            0 -> {
                // If kind is 0 and the owner is not a MineViewModel, this cast throws
                // ClassCastException on the first emission.
                val statusOwner = owner as MineViewModel
                statusOwner._isLoggedIn.postValue(user != null)
                // A null user or a blank nickname both show the default label "自律者".
                statusOwner._levelText.postValue(when {
                    user == null -> "自律者"
                    user.nickname.isNullOrBlank() -> "自律者"
                    else -> user.nickname
                })
                // The avatar is built from the user's preset id, background id and user id. It is
                // cleared to null on logout.
                statusOwner._focusStatus.postValue(if (user != null) AvatarInfo(user.avatarPresetId, user.avatarBgId, user.id) else null)
                statusOwner._totalPointsCloud.postValue(user?.totalPoints)
                statusOwner._userProfile.postValue(user?.memberExpireAt)
                statusOwner._isVip.postValue(user?.isMemberActive == true)
                // A logged-in user starts three further loads. On logout those values are reset
                // right away instead of being fetched.
                if (user != null) {
                    statusOwner.loadCloudPointEvents()
                    statusOwner.loadJadeBalance()
                    statusOwner.loadCardCounts()
                } else {
                    statusOwner._cloudPointEvents.postValue(emptyList())
                    statusOwner._jadeBalance.postValue(0)
                    statusOwner._unlockCardCount.postValue(0)
                    statusOwner._delayCardCount.postValue(0)
                }
            }
            else -> {
                val profileOwner = owner as ProfileViewModel
                profileOwner._userInfo.postValue(user)
                if (user != null) {
                    profileOwner.fetchEconomySummary()
                } else {
                    // These writes use value rather than postValue, so this branch must be
                    // collected on the main thread, or LiveData throws an IllegalStateException.
                    profileOwner._jadeBalance.value = 0
                    profileOwner._unlockCardCount.value = 0
                    profileOwner._delayCardCount.value = 0
                }
            }
        }
    }
}
