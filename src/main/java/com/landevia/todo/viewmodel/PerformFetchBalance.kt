/*
 * Reloads the balance only when logged in. A failed response changes nothing, and an exception
 * stores its message in the shared exchange message.
 */
package com.landevia.todo.viewmodel

import com.landevia.todo.api.RetrofitClient

internal suspend fun JadeViewModel.performFetchBalance() {
    if (!auth.isLoggedIn()) return
    try {
        val res = RetrofitClient.jadeApi.getBalance()
        if (res.isSuccess && res.data != null) {
            _balance.value = res.data!!.balance
            _exchangeMessage.value = null
        }
    } catch (e: Exception) {
        _exchangeMessage.value = e.message
    }
}
