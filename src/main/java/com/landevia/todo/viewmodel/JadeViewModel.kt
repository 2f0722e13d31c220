package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 本画积分 / 翡翠 ViewModel
 * - 拉取：账户余额、事件列表、奖品列表
 * - 提供「兑茶」动作
 */
class JadeViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(application)

    private val _balance = MutableLiveData(0)       // 本画积分余额
    private val _events = MutableLiveData<List<PointEvent>>(emptyList())
    private val _products = MutableLiveData<List<Product>>(emptyList())
    private val _exchangeLoading = MutableLiveData(false)
    private val _exchangeResult = MutableLiveData<Result<String>?>(null)

    /**
     * The three fetches run independently, so one failing or throwing does not stop the others.
     */
    fun loadAll() {
        viewModelScope.launch(Dispatchers.IO) { fetchBalance() }
        viewModelScope.launch(Dispatchers.IO) { fetchEvents() }
        viewModelScope.launch(Dispatchers.IO) { fetchProducts() }
    }

    private suspend fun fetchBalance() {
        val resp = RetrofitClient.getPointsApi().getBalance()
        if (resp.isSuccess) {
            // postValue is required because this runs on IO; a failed response leaves the old
            // balance in place.
            _balance.postValue(resp.data?.balance ?: 0)
        }
    }

    private suspend fun fetchEvents() {
        // Only the first page of at most 100 records is requested; older events are not shown.
        val resp = RetrofitClient.getPointsApi().getHistory(0, 100)
        if (resp.isSuccess) {
            val pageData = resp.data
            val items = pageData?.records
                ?.map { q ->
                    PointEvent(
                        id = q.id?.toString() ?: "",
                        delta = q.pointsDelta ?: 0,
                        type = mapEventType(q.eventTypeCode),
                        sourceId = q.eventCode,
                        metaJson = null,
                        balanceBefore = q.balanceBefore ?: 0,
                        balanceAfter = q.balanceAfter ?: 0,
                        createdAt = q.createdAt ?: 0
                    )
                } ?: emptyList()
            _events.postValue(items)
        }
    }

    /**
     * Unknown or null codes fall back to ADJUST, so new server event types show up as adjustments.
     */
    private fun mapEventType(code: String?): EventType = when (code) {
        "CHECKIN_REWARD" -> EventType.CHECKIN_REWARD
        "PRODUCT_EXCHANGE" -> EventType.PRODUCT_EXCHANGE
        "MAKEUP_PURCHASE" -> EventType.MAKEUP_USE
        "ROOM_MAKEUP_PURCHASE" -> EventType.ROOM_MAKEUP_USE
        "REFERRAL_REWARD" -> EventType.INVITE_GRANT
        "REGISTER_REWARD" -> EventType.REGISTER_REWARD
        else -> EventType.ADJUST
    }

    private suspend fun fetchProducts() {
        val resp = RetrofitClient.getProductApi().getProducts()
        if (resp.isSuccess) {
            _products.postValue(resp.data ?: emptyList())
        }
    }

    /**
     * 兑茶：适用本画积分或翡翠。
     */
    fun exchange(
        productId: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // onSuccess and onError are invoked on the IO thread, not the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val resp = RetrofitClient.getProductApi().exchange(productId)
            if (resp.isSuccess) {
                // An empty or null server message falls back to the default success text.
                onSuccess(resp.message.orEmpty().ifEmpty { "兑茶成功，sidebranch 审核后到账" })
            } else {
                onError(resp.message ?: "兑换失败")
            }
        }
    }
}
