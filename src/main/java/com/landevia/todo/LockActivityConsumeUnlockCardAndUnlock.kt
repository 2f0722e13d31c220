/*
 * Spends one early unlock and releases the lock screen. On the IO dispatcher it first checks the
 * card balance and consumes a free unlock if one is available. Otherwise it buys an unlock card
 * with points through the points API. Each outcome is posted back to the UI thread as a runnable
 * or toast, and the confirm-dialog flag is reset on every path.
 */
package com.landevia.todo

import app.ui.ApiExceptionToast
import app.ui.ApiResponseToast
import app.ui.LockActivityTaskRunnable
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 消耗提前解锁卡：本地处理已完成时直接解锁，否则由服务端消耗成功后解锁。
 */
internal suspend fun LockActivity.consumeUnlockCardAndUnlock() {
    try {
        // Carries the free-unlock result out of the IO block. It stays false when the balance is
        // zero or missing, which sends the flow on to the points purchase.
        val localRecordInserted = Ref.BooleanRef()
        withContext(Dispatchers.IO) {
            // A free unlock card is spent first; points only without one.
            if ((RetrofitClient.userCardApi.getBalance().data?.unlockAvailable ?: 0) > 0) {
                localRecordInserted.element = RetrofitClient.userCardApi.consumeUnlockFree().isSuccess
            }
        }
        if (localRecordInserted.element) {
            runOnUiThread(LockActivityTaskRunnable(this, 3))
            return
        }

        val result = withContext(Dispatchers.IO) { RetrofitClient.pointsApi.consumeUnlockCard() }
        val purchase = result.data
        // Success needs the API result, a non-null payload and the payload's own success flag; if
        // any fails, the response toast is shown instead.
        if (result.isSuccess && purchase != null && purchase.success) {
            val authManager = AuthManager.getInstance(this)
            // Keeps the locally cached points in step with the balance the server reports after
            // the purchase.
            authManager.updatePoints(purchase.newBalance)
            runOnUiThread(LockActivityTaskRunnable(this, 4))
        } else {
            runOnUiThread(ApiResponseToast(result, this, 1))
        }
    } catch (e: ApiException) {
        runOnUiThread(ApiExceptionToast(e, this, 1))
    } catch (e: Exception) {
        runOnUiThread(LockActivityTaskRunnable(this, 5))
    } finally {
        // Runs after success, the early return or any exception, so the confirm dialog can be
        // shown again.
        this.isEarlyUnlockConfirmShowing = false
    }
}
