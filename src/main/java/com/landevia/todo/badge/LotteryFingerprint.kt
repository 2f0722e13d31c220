/*
 * Builds one text string from a lottery overview and a list of win items. It returns an empty
 * string when there is no latest period, no history and no wins. Otherwise build writes three
 * sections, each after a fixed marker: the latest period, the history and the wins. appendPeriod
 * writes every period. Lists are sorted first, so the same data in any order gives the same
 * string.
 */
package com.landevia.todo.badge

import com.landevia.todo.api.LotteryMyOverviewResponse
import com.landevia.todo.api.LotteryPeriodOverviewDto
import com.landevia.todo.api.LotteryWinItemDto
import com.landevia.todo.api.LotteryWinSummaryDto

internal object LotteryFingerprint {
    fun build(
        overview: LotteryMyOverviewResponse?,
        winItems: List<LotteryWinItemDto>?,
    ): String {
        val items = winItems.orEmpty()
        // A null overview counts as having no latest period and no history. The filled result
        // always starts with L|, so it can never equal the empty one.
        if (overview?.latest == null && overview?.history.isNullOrEmpty() && items.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        sb.append("L|")
        // A missing latest period is written as null; so that a later period showing up still
        // changes the string.
        overview?.latest?.let { appendPeriod(sb, it) } ?: sb.append("null;")
        sb.append("|H|")
        // compareBy sorts null keys first, and sortedWith is stable, so periods equal on both keys
        // keep their incoming order.
        val history = overview?.history.orEmpty().sortedWith(
            compareBy<LotteryPeriodOverviewDto>(
                { it.yearMonth },
                { it.drawId }
            )
        )
        if (history.isEmpty()) {
            sb.append("empty")
        } else {
            history.forEach { appendPeriod(sb, it) }
        }
        sb.append("|W|")
        val wins = items.sortedWith(
            compareBy<LotteryWinItemDto>(
                { it.id },
                { it.ticketNo }
            )
        )
        if (wins.isEmpty()) {
            sb.append("empty")
        } else {
            // Null fields print as null, so a field changing from null to a value also changes the
            // output.
            wins.forEach { w ->
                sb.append(w.id).append(':')
                    .append(w.ticketNo).append(':')
                    .append(w.fulfillmentStatus).append(':')
                    .append(w.trackingNumber).append(':')
                    .append(w.adminDeliveryNote).append(':')
                    .append(w.addressSubmittedAt).append(';')
            }
        }
        return sb.toString()
    }

    private fun appendPeriod(
        sb: StringBuilder,
        p: LotteryPeriodOverviewDto,
    ) {
        sb.append(p.drawId).append(':')
            .append(p.status).append(':')
            .append(p.yearMonth).append(':')
            .append(p.drawnAt).append(':')
            .append(p.publishedAt).append(':')
            .append(p.myTicketCount).append(':')
            .append(p.winTierName).append(':')
            .append(p.winTicketNo).append(':')
            .append(p.winFulfillmentStatus).append(':')
            .append(p.winPrizeType).append(':')
            .append(p.winTierRemark).append(';')
        // Summaries follow the period's closing semicolon, each tagged S:, and are sorted by tier
        // and then ticket.
        val summaries = p.winSummaries.orEmpty().sortedWith(
            compareBy<LotteryWinSummaryDto>(
                { it.tierName },
                { it.ticketNo }
            )
        )
        summaries.forEach { sw ->
            sb.append("S:").append(sw.tierName).append(':').append(sw.ticketNo).append(';')
        }
    }
}
