package com.landevia.todo.viewmodel

/**
 * Overview is applied before tickets and wins are requested, so a later failure leaves the
 * overview shown alongside the error message.
 */
suspend fun LotteryMineViewModel.refreshAll() {
    loadingLive.value = true
    errorLive.value = null
    try {
        val ov = lotteryApi.getMyOverview().dataOrThrow
        resultLive.value = ov?.latest
        historyLive.value = ov?.history ?: emptyList()

        val tickets = lotteryApi.getMyTickets().dataOrThrow
        val wins = lotteryApi.getMyWins(0, 100).dataOrThrow
        recordsLive.value = tickets?.active ?: emptyList()
        prizesLive.value = tickets?.past ?: emptyList()
        winnersLive.value = wins!!.list ?: emptyList()
    } catch (e: Exception) {
        errorLive.value = e.message ?: "加载失败"
    } finally {
        // Runs on success and failure alike so the spinner never stays on.
        loadingLive.value = false
    }
}
