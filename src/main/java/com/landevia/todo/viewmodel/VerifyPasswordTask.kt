/*
 * Checks the password on the IO dispatcher and posts one event to the view model's requestStatus:
 * ShowPasswordPrompt on success, otherwise ShowMessage with text chosen from the failure.
 */
package com.landevia.todo.viewmodel

import com.landevia.todo.api.ApiException
import event.EventWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import state.ShowMessage
import state.ShowPasswordPrompt

suspend fun verifyPasswordTask(vm: AccountDeletionViewModel, password: String) {
    val msgUnauthorized = "登录已过期，请重新登录"
    try {
        val result = withContext(Dispatchers.IO) { verifyPasswordCall(password) }
        if (result.isSuccess) {
            vm.requestStatus.postValue(EventWrapper(ShowPasswordPrompt))
        } else {
            val msg = when {
                // Codes 403 and 2006 in the response both map to the expired-login text, and any
                // other code uses the server message.
                result.code == 403 || result.code == 2006 -> msgUnauthorized
                else -> result.message ?: "验证失败"
            }
            vm.requestStatus.postValue(EventWrapper(ShowMessage(msg)))
        }
    } catch (e: HttpException) {
        // An HTTP error maps to the expired-login text only on status 403, and other statuses use
        // the HTTP status message.
        val message = if (e.code() == 403) {
            msgUnauthorized
        } else {
            e.message() ?: "请求失败"
        }
        vm.requestStatus.postValue(EventWrapper(ShowMessage(message)))
    } catch (e: ApiException) {
        val message = if (e.code == 403 || e.code == 2006) {
            msgUnauthorized
        } else {
            e.message
        }
        vm.requestStatus.postValue(EventWrapper(ShowMessage(message)))
    } catch (e: Exception) {
        vm.requestStatus.postValue(EventWrapper(ShowMessage(e.message ?: "网络错误")))
    }
}
