/*
 * Formats a win summary as a localized line from lottery_period_win_line, putting a dash in place
 * of a missing tier name or ticket number.
 */
package com.landevia.todo

import android.content.Context
import com.landevia.todo.api.LotteryWinSummaryDto

private class LotteryWinLineFormatter(private val context: Context) :
    Function1<LotteryWinSummaryDto, String> {
    override fun invoke(dto: LotteryWinSummaryDto): String =
        context.getString(
            R.string.lottery_period_win_line,
            dto.tierName ?: "—",
            dto.ticketNo ?: "—",
        )
}
