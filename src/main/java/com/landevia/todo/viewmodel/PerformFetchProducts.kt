/*
 * Loads the exchangeable products. Being logged out, a failed response and an exception each clear
 * the list, and the last two also set a message.
 */
package com.landevia.todo.viewmodel

import android.util.Log
import com.landevia.todo.api.RetrofitClient

internal suspend fun JadeViewModel.performFetchProducts() {
    if (!auth.isLoggedIn()) {
        _products.value = emptyList()
        return
    }
    try {
        val res = RetrofitClient.jadeApi.getProducts()
        if (res.isSuccess) {
            // A successful response with null data clears the list and does not keep the old
            // products.
            val list = res.data.orEmpty()
            _products.value = list
            _exchangeMessage.value = null
        } else {
            _products.value = emptyList()
            // When the response has no message, the fallback text includes the response code.
            _exchangeMessage.value = res.message
                ?: "加载可兑换商品失败(${res.code})"
        }
    } catch (e: Exception) {
        Log.e("JadeViewModel", "fetchProducts", e)
        _products.value = emptyList()
        _exchangeMessage.value = e.message ?: "加载可兑换商品失败"
    }
}
