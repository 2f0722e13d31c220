/*
 * A RecyclerView adapter that shows either lottery tickets (constructor viewType 0) or lottery
 * wins (any other value) for one fragment, never both. The row kind comes from the constructor
 * value; the viewType that RecyclerView passes in is ignored. Items are held untyped and cast on
 * bind. Ticket rows show number and exchange time. Win rows show title, period, tier, fulfillment
 * status and colour, admin note, ticket and draw time. Physical wins in certain states get a
 * LotteryWinClickListener that navigates to the shipping screen.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemLotteryTicketBinding
import com.landevia.todo.databinding.ItemLotteryWinBinding
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.LotteryMineFragment
import com.landevia.todo.R
import com.landevia.todo.api.LotteryTicketItemDto
import com.landevia.todo.api.LotteryWinItemDto
import java.util.Date

class LotteryListAdapter(val fragment: LotteryMineFragment, val viewType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must hold only LotteryTicketItemDto for viewType 0 or only LotteryWinItemDto otherwise, or
     * binding throws ClassCastException.
     */
    private var items: List<Any> = emptyList()

    /**
     * Replaces the whole list and redraws every row, with no diffing; the list reference is kept
     * as given.
     */
    fun submitList(list: List<Any>) {
        this.items = list
        notifyDataSetChanged()
    }

    /**
     * Both branches return the same count; the row kind does not change the size.
     */
    override fun getItemCount(): Int = when (viewType) {
        0 -> items.size
        else -> items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // `this.viewType` is needed because the parameter of the same name shadows the property.
        return when (this.viewType) {
            0 -> {
                // attachToRoot is false because RecyclerView adds the row view itself.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lottery_ticket, parent, false)
                // ID of the first child view that could not be found
                var missingId = R.id.tv_ticket_no
                // Each required child is looked up in turn, and missingId is advanced before each
                // lookup, so the exception names the first view that was not found.
                val ticketNo = view.findViewById<TextView>(R.id.tv_ticket_no)
                if (ticketNo != null) {
                    missingId = R.id.tv_ticket_time
                    val ticketTime = view.findViewById<TextView>(R.id.tv_ticket_time)
                    if (ticketTime != null) {
                        val binding = ItemLotteryTicketBinding.bind(view)
                        return CardViewHolder2(binding)
                    }
                }
                // Reached only when a lookup returned null; getResourceName turns the id into its
                // resource name for the message.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lottery_win, parent, false)
                // ID of the first child view that could not be found
                var missingId = R.id.tv_admin_note
                // Same check as for tickets, over the eight TextViews the win binding needs, in
                // the order listed.
                val adminNote = view.findViewById<TextView>(R.id.tv_admin_note)
                if (adminNote != null) {
                    missingId = R.id.tv_draw_title
                    val drawTitle = view.findViewById<TextView>(R.id.tv_draw_title)
                    if (drawTitle != null) {
                        missingId = R.id.tv_drawn_time
                        val drawnTime = view.findViewById<TextView>(R.id.tv_drawn_time)
                        if (drawnTime != null) {
                            missingId = R.id.tv_fulfillment_status
                            val fulfillmentStatus = view.findViewById<TextView>(R.id.tv_fulfillment_status)
                            if (fulfillmentStatus != null) {
                                missingId = R.id.tv_period_month
                                val periodMonth = view.findViewById<TextView>(R.id.tv_period_month)
                                if (periodMonth != null) {
                                    missingId = R.id.tv_ticket_no
                                    val ticketNo = view.findViewById<TextView>(R.id.tv_ticket_no)
                                    if (ticketNo != null) {
                                        missingId = R.id.tv_tier_name
                                        val tierName = view.findViewById<TextView>(R.id.tv_tier_name)
                                        if (tierName != null) {
                                            missingId = R.id.tv_tier_remark
                                            val tierRemark = view.findViewById<TextView>(R.id.tv_tier_remark)
                                            if (tierRemark != null) {
                                                val binding = ItemLotteryWinBinding.bind(view)
                                                return WinViewHolder(binding)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val h = holder as CardViewHolder2
                // Position indexes straight into the list submitted last.
                val t = items[position] as LotteryTicketItemDto
                h.binding.tvTicketNo.text = fragment.getString(
                    R.string.lottery_ticket_line,
                    t.ticketNo ?: "—"
                )
                h.binding.tvTicketTime.text = fragment.getString(
                    R.string.lottery_exchange_time,
                    t.createdAt?.let { fragment.dateFormat.format(Date(it)) } ?: "—"
                )
            }
            else -> {
                val h = holder as WinViewHolder
                val w = items[position] as LotteryWinItemDto
                // Null or blank titles show a dash. tierName below falls back only on null, so a
                // blank tier name is shown as empty.
                h.binding.tvDrawTitle.text = w.drawTitle.takeIf { !it.isNullOrBlank() } ?: "—"
                val ym = w.yearMonth
                // yearMonth is split as year×100+month, e.g. 202405 gives yy 2024 and mm 5; null
                // or values under 100 hide the period line.
                if (ym != null && ym >= 100) {
                    val yy = ym / 100
                    val mm = ym % 100
                    h.binding.tvPeriodMonth.text = fragment.getString(R.string.lottery_win_period_month, yy, mm)
                    h.binding.tvPeriodMonth.visibility = View.VISIBLE
                } else {
                    h.binding.tvPeriodMonth.visibility = View.GONE
                }
                h.binding.tvTierName.text = w.tierName ?: "—"
                // Blank remarks are treated like null, so the prefixed line is hidden instead of
                // showing an empty remark.
                val remark = w.tierRemark.takeIf { !it.isNullOrBlank() }
                if (remark != null) {
                    h.binding.tvTierRemark.text = fragment.getString(R.string.lottery_tier_remark_prefix, remark)
                    h.binding.tvTierRemark.visibility = View.VISIBLE
                } else {
                    h.binding.tvTierRemark.visibility = View.GONE
                }
                val vPrize = w.prizeType == "VIRTUAL"
                val pendingClaim = w.fulfillmentStatus == "PENDING_CLAIM"
                // Virtual prizes never show pending claim. For example, VIRTUAL with PENDING_CLAIM
                // shows the pending-dispatch text, and VIRTUAL with DELIVERED shows delivered.
                // Other prize types show pending claim, delivered, or pending dispatch for any
                // other or null status.
                val fulfillText = when {
                    vPrize && w.fulfillmentStatus == "DELIVERED" ->
                        fragment.getString(R.string.lottery_fulfillment_delivered)
                    vPrize ->
                        fragment.getString(R.string.lottery_fulfillment_pending_dispatch)
                    pendingClaim ->
                        fragment.getString(R.string.lottery_fulfillment_pending_claim)
                    w.fulfillmentStatus == "DELIVERED" ->
                        fragment.getString(R.string.lottery_fulfillment_delivered)
                    else ->
                        fragment.getString(R.string.lottery_fulfillment_pending_dispatch)
                }
                h.binding.tvFulfillmentStatus.text = fulfillText
                val context = fragment.requireContext()
                h.binding.tvFulfillmentStatus.setTextColor(
                    when {
                        vPrize && w.fulfillmentStatus == "DELIVERED" ->
                            ContextCompat.getColor(context, R.color.landevia_fulfillment_delivered)
                        vPrize ->
                            ContextCompat.getColor(context, R.color.landevia_fulfillment_pending_dispatch)
                        pendingClaim ->
                            ContextCompat.getColor(context, R.color.landevia_text_primary)
                        w.fulfillmentStatus == "DELIVERED" ->
                            ContextCompat.getColor(context, R.color.landevia_fulfillment_delivered)
                        else ->
                            ContextCompat.getColor(context, R.color.landevia_fulfillment_pending_dispatch)
                    },
                )
                val adminNote = w.adminDeliveryNote.takeIf { !it.isNullOrBlank() }
                if (adminNote != null) {
                    h.binding.tvAdminNote.text = fragment.getString(R.string.lottery_admin_note_prefix, adminNote)
                    h.binding.tvAdminNote.visibility = View.VISIBLE
                } else {
                    h.binding.tvAdminNote.visibility = View.GONE
                }
                h.binding.tvTicketNo.text = fragment.getString(R.string.lottery_win_ticket_line, w.ticketNo ?: "—")
                // Rows without a draw time fall back to the creation time before showing a dash.
                val drawTs = w.drawnAt ?: w.createdAt
                h.binding.tvDrawnTime.text = fragment.getString(
                    R.string.lottery_draw_time,
                    drawTs?.let { fragment.dateFormat.format(Date(it)) } ?: "—"
                )

                // 点击：待领取→进入收货页；其他状态→同一页只读
                val winnerId = w.id
                val isPhysical = w.prizeType == "PHYSICAL"
                val fulfillmentStatus = w.fulfillmentStatus
                val clickableStates = setOf("PENDING_CLAIM", "PENDING_DISPATCH", "DELIVERED")
                // A row opens only for a PHYSICAL prize with a positive id and one of the three
                // states. A null status is not in the set, so it stays closed.
                val canOpen = isPhysical &&
                    winnerId != null && winnerId > 0L &&
                    fulfillmentStatus in clickableStates
                // Passing null removes a listener left on a recycled row when this item cannot
                // open.
                h.binding.root.setOnClickListener(
                    if (canOpen) LotteryWinClickListener(fulfillmentStatus, fragment, winnerId, w) else null
                )
                // setOnClickListener makes the view clickable even when given null, so
                // clickability is set explicitly afterwards.
                h.binding.root.isClickable = canOpen
            }
        }
    }
}
