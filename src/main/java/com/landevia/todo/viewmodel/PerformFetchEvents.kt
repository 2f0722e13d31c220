/*
 * Loads the first page of up to 500 events, with no month filter, into the events state. The
 * loading flag stays true for the duration.
 */
package com.landevia.todo.viewmodel

import com.landevia.todo.api.RetrofitClient

internal suspend fun JadeViewModel.performFetchEvents() {
    if (!auth.isLoggedIn()) return
    _exchangeLoading.value = true
    try {
        val res = RetrofitClient.jadeApi.getEvents(page = 0, size = 500, month = null)
        if (res.isSuccess && res.data != null) {
            _events.value = res.data!!
            _exchangeMessage.value = null
        }
    } catch (e: Exception) {
        _exchangeMessage.value = e.message
    } finally {
        // Runs on success, failure and exception, so the flag is never left true.
        _exchangeLoading.value = false
    }
}
