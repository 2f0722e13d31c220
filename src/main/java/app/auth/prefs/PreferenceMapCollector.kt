/*
 * Maps each DataStore Preferences snapshot to one auth-related value, chosen by a case number
 * fixed at construction, and emits it to the wrapped collector. Cases 0 to 6 cast the snapshot to
 * Preferences and the argument to AuthManager. The fallback case instead treats the argument as a
 * suspend action.
 */
package app.auth.prefs

import androidx.datastore.preferences.core.Preferences
import com.landevia.todo.api.UserInfo
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards one value per preferences snapshot to [downstream]; [caseIndex] selects which
 * stored auth value is read. The last case runs [argument] as an action on the value first.
 */
class PreferenceMapCollector(
    private val downstream: FlowCollector<Any?>,
    private val argument: Any,
    private val caseIndex: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            0 -> downstream.emit((value as Preferences)[(argument as AuthManager).accessTokenKey])
            1 -> downstream.emit((value as Preferences)[(argument as AuthManager).refreshTokenKey])
            // Points are stored as a Long and narrowed with toInt, which keeps only the low 32
            // bits; a missing key stays null.
            2 -> downstream.emit(((value as Preferences)[(argument as AuthManager).totalPointsKey] as Long?)?.toInt())
            3 -> downstream.emit((value as Preferences)[(argument as AuthManager).userIdKey])
            // A missing expiry becomes 0L instead of null, so this case emits a Long whenever the
            // key is absent.
            4 -> downstream.emit(((value as Preferences)[(argument as AuthManager).accessExpiresAtKey] as Long?) ?: 0L)
            5 -> downstream.emit((value as Preferences)[(argument as AuthManager).memberExpireAtKey])
            // memberEffective compares memberExpireAt with the clock at emit time, so it stays
            // fixed for this snapshot until another preferences change arrives.
            6 -> {
                val prefs = value as Preferences
                val authManager = argument as AuthManager

                val token = prefs[authManager.accessTokenKey]
                // A missing userId becomes 0L, which the check below treats as unset: with a token
                // but no userId, nickname or phone, the result is null.
                val userId = prefs[authManager.userIdKey] ?: 0L
                val nickname = prefs[authManager.nicknameKey]
                val phone = prefs[authManager.phoneKey]

                // A user is only reported when a token exists and at least one identifying field is set
                downstream.emit(if (token == null || (userId == 0L && nickname == null && phone == null)) null else UserInfo(
                    userId = userId,
                    phone = phone,
                    nickname = nickname,
                    avatarUrl = prefs[authManager.avatarUrlKey],
                    avatarPresetId = (prefs[authManager.avatarPresetIdKey] as Long?)?.toInt(),
                    avatarBgId = (prefs[authManager.avatarBgIdKey] as Long?)?.toInt(),
                    avatarChosen = prefs[authManager.avatarChosenKey],
                    totalPoints = (prefs[authManager.totalPointsKey] as Long?)?.toInt(),
                    inviteCode = prefs[authManager.inviteCodeKey],
                    memberExpireAt = prefs[authManager.memberExpireAtKey],
                    memberEffective = prefs[authManager.memberExpireAtKey]?.let { it > System.currentTimeMillis() },
                    inviterId = prefs[authManager.inviterIdKey]
                ))
            }
            else -> {
                (argument as suspend Any?.() -> Unit)(value)
                // The action is awaited before the unchanged snapshot is forwarded.
                downstream.emit(value)
            }
        }
    }
}
