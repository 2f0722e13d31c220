package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.LotteryApi
import com.landevia.todo.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 够运 / 抽奖 ViewModel
 */
class LotteryMineViewModel(application: Application) : AndroidViewModel(application) {

    private val lotteryApi: LotteryApi = RetrofitClient.getLotteryApi()

    // ==================== 抽奖 - 我的抽奖记录 ====================
    private val _records = MutableLiveData<List<LotteryRecord>>(emptyList())

    // ==================== 抽奖 - 我中的奖 ====================
    private val _prizes = MutableLiveData<List<LotteryRecord>>(emptyList())

    // ==================== 抽奖 - 全服中奖榜 ====================
    private val _winners = MutableLiveData<List<LotteryWinner>>(emptyList())

    // ==================== 抽奖 - 单次抽奖结果 ====================
    private val _result = MutableLiveData<LotteryResult?>(null)

    // ==================== 影响因子 - 历史记录 ====================
    private val _history = MutableLiveData<List<InfluenceRecord>>(emptyList())

    // ==================== 通用加载 / 错误状态 ====================
    private val _loading = MutableLiveData(false)
    private val _error = MutableLiveData<String?>(null)

    val records: LiveData<List<LotteryRecord>> = _records
    val prizes: LiveData<List<LotteryRecord>> = _prizes
    val winners: LiveData<List<LotteryWinner>> = _winners
    val result: LiveData<LotteryResult?> = _result
    val history: LiveData<List<InfluenceRecord>> = _history

    val loading: LiveData<Boolean> = _loading
    val error: LiveData<String?> = _error

    // ==================== 拉取 ====================
    fun refreshAll() {
        // Only the loading and error flags are reset here, and loading is never set back to false
        // in this class.
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            _error.postValue(null)
        }
    }

}
