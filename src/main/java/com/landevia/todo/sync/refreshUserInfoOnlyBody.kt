/*
 * Fetches the current user once and stores it in AuthManager, returning true only on that success;
 * on a force-logout code it reports the session as revoked, and every failure returns false.
 */
package com.landevia.todo.sync

import android.util.Log

import com.landevia.todo.api.ApiException
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.sync.SyncManager.appContext


internal suspend fun refreshUserInfoOnlyBody(): Boolean {
        // Without an application context, nothing is fetched and the result is false.
        val context = appContext ?: return false

        return try {
            val response = RetrofitClient.userApi.getCurrentUser()

            if (response.isSuccess && response.data != null) {
                AuthManager.getInstance(context).updateFromUserInfo(response.data!!)
                true
            } else {
                // 强制登出的错误码 → 通知会话已被撤销
                if (ApiException.isForceLogoutCode(response.code)) {
                    // The !! requires every code that isForceLogoutCode accepts to map to a
                    // non-null reason.
                    AuthManager.getInstance(context).notifySessionRevoked(AuthManager.revokeReasonFromCode(response.code)!!)
                }
                false
            }
        } catch (e: Exception) {
            Log.e("SyncManager", "refreshUserInfoOnly: 异常", e)
            false
        }
    }
