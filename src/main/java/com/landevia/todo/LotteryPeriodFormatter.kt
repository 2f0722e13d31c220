/*
 * Builds the multi-line result text for one lottery period. It always starts with the user's
 * ticket count. It then adds a pending or no-tickets line for DRAWN, win lines for PUBLISHED or
 * COMPLETED, or, for any other status, a no-tickets line only when the count is zero or less.
 */
package com.landevia.todo

import android.content.Context
import com.landevia.todo.api.LotteryPeriodOverviewDto

/**
 * 彩票期数结果文本：优先展示 [winSummaries]（一对多中奖）；否则回落到聚合字段 [winTierName]/[winTicketNo]。
 */
object LotteryPeriodFormatter {
    @JvmStatic
    fun formatLotteryPeriodDetailLine(ctx: Context, d: LotteryPeriodOverviewDto): String {
        // A null count is treated as 0 in both the text and the checks below.
        val myCount = d.myTicketCount ?: 0
        var line = ctx.getString(R.string.lottery_period_tickets, myCount)
        when (d.status) {
            "DRAWN" -> {
                return if (myCount > 0) {
                    line + "\n" + ctx.getString(R.string.lottery_period_pending_official)
                } else {
                    line + "\n" + ctx.getString(R.string.lottery_period_no_tickets)
                }
            }
            "PUBLISHED", "COMPLETED" -> Unit
            else -> {
                // Any other status, including null, returns here and never shows win data.
                if (myCount <= 0) line += "\n" + ctx.getString(R.string.lottery_period_no_tickets)
                return line
            }
        }
        // Rows with a blank tier or ticket number are dropped; if none remain, the single
        // aggregate fields are used instead.
        val rows = d.winSummaries?.filter {
            !it.tierName.isNullOrBlank() && !it.ticketNo.isNullOrBlank()
        }
        if (!rows.isNullOrEmpty()) {
            val lines = rows.joinToString("\n") {
                ctx.getString(R.string.lottery_period_win, it.tierName, it.ticketNo)
            }
            return line + "\n" + ctx.getString(R.string.lottery_period_win_header) + "\n" + lines
        }
        val tierName = d.winTierName?.takeIf { it.isNotBlank() }
        val ticketNo = d.winTicketNo?.takeIf { it.isNotBlank() }
        when {
            // Both fields must be non-blank to show a win; one alone gives the no-win line.
            tierName != null && ticketNo != null ->
                line += "\n" + ctx.getString(R.string.lottery_period_win, tierName, ticketNo)
            else ->
                line += "\n" + ctx.getString(R.string.lottery_period_no_win)
        }
        return line
    }
}
