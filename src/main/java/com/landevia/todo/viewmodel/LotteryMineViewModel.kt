/*
 * Loads the user's lottery screen in one coroutine: an overview call fills the latest result and
 * history, then a tickets call and a wins call fill the active records, past tickets and win list.
 * Every list holder starts empty, and a null list from the server becomes an empty list, so only
 * resultLive can hold null. Screens observe the read-only LiveData views, and refreshAll writes
 * the Mutable holders on the main thread.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.LotteryApi
import com.landevia.todo.api.LotteryPeriodOverviewDto
import com.landevia.todo.api.LotteryTicketItemDto
import com.landevia.todo.api.LotteryWinItemDto
import com.landevia.todo.api.RetrofitClient
import kotlinx.coroutines.launch

/**
 * 够运 / 抽奖 ViewModel
 */
class LotteryMineViewModel(application: Application) : AndroidViewModel(application) {

    private val lotteryApi: LotteryApi = RetrofitClient.lotteryApi

    // ==================== 抽奖 - 我的抽奖记录 ====================
    val recordsLive = MutableLiveData<List<LotteryTicketItemDto>>(emptyList())

    // ==================== 抽奖 - 我中的奖 ====================
    val prizesLive = MutableLiveData<List<LotteryTicketItemDto>>(emptyList())

    // ==================== 抽奖 - 全服中奖榜 ====================
    val winnersLive = MutableLiveData<List<LotteryWinItemDto>>(emptyList())

    // ==================== 抽奖 - 单次抽奖结果 ====================
    val resultLive = MutableLiveData<LotteryPeriodOverviewDto?>(null)

    // ==================== 影响因子 - 历史记录 ====================
    val historyLive = MutableLiveData<List<LotteryPeriodOverviewDto>>(emptyList())

    // ==================== 通用加载 / 错误状态 ====================
    val loadingLive = MutableLiveData(false)
    val errorLive = MutableLiveData<String?>(null)

    val records: LiveData<List<LotteryTicketItemDto>> = recordsLive
    val prizes: LiveData<List<LotteryTicketItemDto>> = prizesLive
    val winners: LiveData<List<LotteryWinItemDto>> = winnersLive
    val result: LiveData<LotteryPeriodOverviewDto?> = resultLive
    val history: LiveData<List<LotteryPeriodOverviewDto>> = historyLive

    val loading: LiveData<Boolean> = loadingLive
    val error: LiveData<String?> = errorLive

    // ==================== 拉取 ====================
    fun refreshAll() {
        viewModelScope.launch {
            // These use .value rather than postValue, which works because viewModelScope runs on
            // the main dispatcher. Loading turns on and any earlier error is cleared before the
            // first request.
            loadingLive.value = true
            errorLive.value = null
            try {
                val ov = lotteryApi.getMyOverview().getDataOrThrow()
                resultLive.value = ov.latest
                historyLive.value = ov.history ?: emptyList()

                // The three calls run one after another. If this call or the wins call throws,
                // result and history already hold the new overview while the three lists keep
                // their previous values.
                val tickets = lotteryApi.getMyTickets().getDataOrThrow()
                val wins = lotteryApi.getMyWins(0, 100).getDataOrThrow()
                recordsLive.value = tickets.active ?: emptyList()
                prizesLive.value = tickets.past ?: emptyList()
                // The win list comes from a separate request from the ticket lists, and prizesLive
                // is filled from past tickets, not from this list.
                winnersLive.value = wins.list ?: emptyList()
            } catch (e: Exception) {
                // Anything thrown by the requests or getDataOrThrow ends up here. The finally
                // block turns loading off whether or not a request failed.
                errorLive.value = e.message ?: "加载失败"
            } finally {
                loadingLive.value = false
            }
        }
    }

}
