/*
 * Holds the points balance, event list and product list for the jade screen as LiveData, and
 * starts product exchanges. loadAll fires the three fetches in viewModelScope, and exchange
 * forwards a product id to performExchange with the caller's callbacks.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.JadeEventDto
import com.landevia.todo.api.JadeProductDto
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

/**
 * 本画积分 / 翡翠 ViewModel
 * - 拉取：账户余额、事件列表、奖品列表
 * - 提供「兑茶」动作
 */
class JadeViewModel(application: Application) : AndroidViewModel(application) {

    internal val auth = AuthManager.getInstance(application)

    /**
     * The mutable backing fields are internal so the perform helpers can write them, while screens
     * observe the read-only LiveData getters below.
     */
    internal val _balance = MutableLiveData(0)       // 本画积分余额
    internal val _events = MutableLiveData<List<JadeEventDto>>(emptyList())
    internal val _products = MutableLiveData<List<JadeProductDto>>(emptyList())
    internal val _exchangeLoading = MutableLiveData(false)
    internal val _exchangeMessage = MutableLiveData<String?>(null)
    val balanceLive: LiveData<Int> get() = _balance
    val eventsLive: LiveData<List<JadeEventDto>> get() = _events
    val productsLive: LiveData<List<JadeProductDto>> get() = _products
    val exchangeResultLive: LiveData<String?> get() = _exchangeMessage

    fun loadAll() {
        // The three fetches run as separate coroutines, so they run at the same time and no order
        // of completion is kept.
        viewModelScope.launch { performFetchBalance() }
        viewModelScope.launch { performFetchEvents() }
        viewModelScope.launch { performFetchProducts() }
    }

    /**
     * 兑茶：适用本画积分或翡翠。
     */
    fun exchange(
        product: JadeProductDto,
        onSuccess: (String?) -> Unit,
        onError: (String) -> Unit
    ) {
        // Only the product's id goes to performExchange. The success and error callbacks are
        // passed through unchanged.
        viewModelScope.launch { performExchange(product.productId, onSuccess, onError) }
    }
}
