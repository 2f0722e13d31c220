/*
 * Runs the account-deletion request on the IO dispatcher and posts one event to the view model's
 * passwordResult: DeletionScheduled carrying the response data on success, otherwise
 * DeletionFailed with the most specific message available.
 */
package com.landevia.todo.viewmodel

import com.landevia.todo.api.ApiException
import event.EventWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException
import state.DeletionFailed
import state.DeletionScheduled

suspend fun requestDeletionTask(vm: AccountDeletionViewModel, reason: String?) {
    try {
        val result = withContext(Dispatchers.IO) { deletionRequestCall(reason) }

        // A success flag with null data still counts as a failure, so DeletionScheduled never
        // receives null.
        if (result.isSuccess && result.data != null) {
            vm.passwordResult.postValue(EventWrapper(DeletionScheduled(result.data!!)))
        } else {
            vm.passwordResult.postValue(EventWrapper(DeletionFailed(result.message ?: "请求失败")))
        }
    } catch (e: HttpException) {
        val errorBody = e.response()?.errorBody()?.string()
        // Prefer the server's "message" field from the error body, if any
        val message = errorBody?.takeIf { it.isNotBlank() }?.let {
            // Invalid JSON throws here and becomes null, and a missing or empty message field also
            // yields null, so the generic text below is used.
            try {
                val jsonObject = JSONObject(it)
                jsonObject.optString("message").takeIf { msg -> msg.isNotEmpty() }
            } catch (e: Exception) {
                null
            }
        } ?: "请求失败，请稍后重试"
        vm.passwordResult.postValue(EventWrapper(DeletionFailed(message)))
    } catch (e: ApiException) {
        vm.passwordResult.postValue(EventWrapper(DeletionFailed(e.message)))
    } catch (e: Exception) {
        vm.passwordResult.postValue(EventWrapper(DeletionFailed(e.message ?: "网络错误")))
    }
}
