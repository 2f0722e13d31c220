/*
 * Redeems a product through the jade API, stores the returned new balance and passes the ticket
 * number to onSuccess. onSuccess and onError always run on the main dispatcher.
 */
package com.landevia.todo.viewmodel

import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun JadeViewModel.performExchange(
    productId: String,
    onSuccess: (String?) -> Unit,
    onError: (String) -> Unit
) {
    try {
        val res = RetrofitClient.jadeApi.exchange(productId)
        if (res.isSuccess && res.data != null) {
            _balance.value = res.data!!.newBalance
            _exchangeMessage.value = null
            // The events reload is launched separately so that onSuccess does not wait for it.
            viewModelScope.launch { performFetchEvents() }
            withContext(Dispatchers.Main) { onSuccess(res.data?.ticketNo) }
        } else {
            withContext(Dispatchers.Main) { onError(res.message ?: "兑换失败") }
        }
    } catch (e: Exception) {
        // Exceptions from the call also go to onError, with the same fallback text when the
        // message is null.
        withContext(Dispatchers.Main) { onError(e.message ?: "兑换失败") }
    }
}
