/*
 * Drives five unrelated RecyclerView lists from one adapter class. Each public constructor fixes
 * kind and decides what items and data hold, and every override branches on kind and casts those
 * two untyped fields back to the types its constructor stored. Item count, holder creation and
 * binding must therefore agree on the same kind-to-type mapping; a mismatch surfaces as a
 * ClassCastException. For kinds 2 and 4, binding reads data back through the holder's adapter
 * reference instead of reading it directly.
 */
package app.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.landevia.todo.databinding.ItemMonthlyDateBinding
import com.landevia.todo.databinding.ItemStatCardBinding
import com.landevia.todo.databinding.ItemThemeAccentPickBinding
import app.dialog.DayToggleListener
import app.dialog.DayViewHolder
import app.dialog.MonthlyFixedDialog
import app.zalvebex.LayoutViewHolder
import app.zalvebex.PointsEventViewHolder
import app.lockdown.DateUtils
import com.landevia.todo.databinding.ItemLotteryPeriodOverviewBinding
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.LotteryHistoryFragment
import com.landevia.todo.LotteryPeriodFormatter
import com.landevia.todo.R
import com.landevia.todo.api.LotteryPeriodOverviewDto
import com.landevia.todo.model.PointEventEntity
import com.landevia.todo.model.StatisticsType
import com.landevia.todo.theme.ThemeAccentPalette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// One adapter for several lists; kind picks the item type:
// 0 lottery periods, 1 accent palettes, 2 point events, 3 statistics cards, 4 days of the month.
class MixedItemAdapter private constructor(
    val kind: Int,
    var items: Any,
    var data: Any
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Lottery periods: the list starts empty, and data keeps the fragment, which binding uses for
     * string resources and context.
     */
    constructor(fragment: LotteryHistoryFragment) : this(
        kind = 0,
        items = emptyList<Any>(),
        data = fragment
    )

    // data holds the id of the selected palette
    constructor(onPick: (ThemeAccentPalette) -> Unit) : this(
        kind = 1,
        items = onPick,
        data = "jade"
    )

    /**
     * Point events: data is a month-day formatter in the DateUtils time zone, created once and
     * shared by every bound row.
     */
    constructor() : this(
        kind = 2,
        items = emptyList<Any>(),
        data = SimpleDateFormat("MM-dd", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }
    )

    /**
     * Statistics cards: items sets the order and count, and data supplies the displayed value for
     * each type.
     */
    constructor(items: ArrayList<StatisticsType>, data: Map<StatisticsType, String>) : this(
        kind = 3,
        items = items,
        data = data
    )

    /**
     * Days of the month: always 31 cells numbered 1 to 31, whatever the month; data keeps the
     * dialog that owns the selection.
     */
    constructor(dialog: MonthlyFixedDialog) : this(
        kind = 4,
        items = (1..31).toList(),
        data = dialog
    )

    /**
     * Kind 1 ignores items, which holds the pick callback, and counts the fixed palette list
     * instead; every other kind counts its own list.
     */
    override fun getItemCount(): Int = when (kind) {
        1 -> ThemeAccentPalette.all.size
        0 -> (items as List<LotteryPeriodOverviewDto>).size
        2 -> (items as List<PointEventEntity>).size
        3 -> (items as List<StatisticsType>).size
        else -> (items as List<Int>).size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (kind) {
            0 -> GenericViewHolder(ItemLotteryPeriodOverviewBinding.inflate(inflater, parent, false))
            1 -> PaletteHolder(ItemThemeAccentPickBinding.inflate(inflater, parent, false))
            // The holder receives this adapter so that binding can reach the shared date formatter
            // through it.
            2 -> PointsEventViewHolder(this, inflater.inflate(R.layout.item_points_detail, parent, false))
            3 -> {
                val v = inflater.inflate(R.layout.item_stat_card, parent, false)
                // missingId tracks which lookup is being checked, so the exception names the first
                // required view that is absent.
                var missingId = R.id.tv_stat_card_title
                val title = v.findViewById<View>(R.id.tv_stat_card_title) as TextView?
                if (title != null) {
                    missingId = R.id.tv_stat_card_value
                    val value = v.findViewById<View>(R.id.tv_stat_card_value) as TextView?
                    if (value != null) {
                        val binding = ItemStatCardBinding.bind(v)
                        // Applies the same spacing_sm margin on all four sides, set as
                        // RecyclerView layout params.
                        val m = parent.context.resources.getDimensionPixelSize(R.dimen.spacing_sm)
                        binding.root.layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { setMargins(m, m, m, m) }
                        return LayoutViewHolder(binding)
                    }
                }
                throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(missingId))
            }
            else -> {
                val v = inflater.inflate(R.layout.item_monthly_date, parent, false)
                // Only the date text is verified before binding; if it is absent, inflation aborts
                // with its resource name in the message.
                val dateText = v.findViewById<View>(R.id.tv_date) as TextView?
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + v.resources.getResourceName(R.id.tv_date)
                    )
                DayViewHolder(this, ItemMonthlyDateBinding.bind(v))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val lotteryHolder = holder as GenericViewHolder
                val fragment = data as LotteryHistoryFragment
                val item = (items as List<LotteryPeriodOverviewDto>)[position]

                val binding = lotteryHolder.binding
                binding.tvPeriodTitle.text = run {
                    val ym = item.yearMonth
                    // A null or blank title falls back to the default lottery title string.
                    val name = item.title?.takeIf { it.isNotBlank() } ?: fragment.getString(R.string.lottery_mine_title)
                    // yearMonth packs year and month as digits, so 202405 passes 2024 and 5 to the
                    // label. A value below 100, or null, shows only the name.
                    if (ym != null && ym >= 100) fragment.getString(R.string.lottery_period_month_label, ym / 100, ym % 100, name) else name
                }
                // COMPLETED reuses the published label; null or any unlisted status shows as
                // draft.
                binding.tvPeriodStatus.text = when (item.status) {
                    "PUBLISHED" -> fragment.getString(R.string.lottery_status_published)
                    "DRAWN" -> fragment.getString(R.string.lottery_status_drawn)
                    "COMPLETED" -> fragment.getString(R.string.lottery_status_published)
                    else -> fragment.getString(R.string.lottery_status_draft)
                }
                binding.tvPeriodDetail.text = LotteryPeriodFormatter.formatLotteryPeriodDetailLine(fragment.requireContext(), item)
                binding.btnLotteryHistory.visibility = View.GONE
            }
            1 -> {
                val paletteHolder = holder as PaletteHolder
                // For kind 1, items holds the pick callback rather than a list.
                val onPick = items as (ThemeAccentPalette) -> Unit
                val selectedId = data as String
                val palette = ThemeAccentPalette.all[position]
                val context = paletteHolder.itemView.context
                // Selection is compared against data at bind time, so a changed data value shows
                // only on rows bound afterwards.
                val isSelected = palette.id == selectedId
                val binding = paletteHolder.binding

                binding.firstView.setCardBackgroundColor(ContextCompat.getColor(context, palette.colorRes))
                binding.fourthView.text = context.getText(palette.labelRes)
                binding.thirdView.visibility = if (isSelected) View.VISIBLE else View.GONE
                // A selected palette gets a stroke in the theme's colorPrimary (0 if the attribute
                // is missing) at the theme_accent_pick_stroke width; others get no stroke.
                binding.secondView.run {
                    val primary = MaterialColors.getColor(this.context, androidx.appcompat.R.attr.colorPrimary, 0)
                    if (isSelected) {
                        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.theme_accent_pick_stroke)
                        setStrokeColor(primary)
                    } else {
                        strokeWidth = 0
                    }
                }
                // Clicking a row passes its palette to the callback; the adapter does not change
                // the selection itself.
                binding.root.setOnClickListener { onPick(palette) }
            }
            2 -> {
                val pointsHolder = holder as PointsEventViewHolder
                val item = (items as List<PointEventEntity>)[position]
                val points = item.points
                // Zero and positive values get an explicit plus, and negatives already carry their
                // minus: 5 gives "+5", 0 gives "+0", -3 gives "-3".
                val sign = if (points >= 0) "+" else ""
                pointsHolder.pointsChange.text = "$sign$points"
                // Non-negative changes use the current accent color, and negative ones use the
                // platform dark red.
                pointsHolder.pointsChange.setTextColor(
                    if (points >= 0) {
                        val context = pointsHolder.itemView.context
                        ThemeAccentPalette.accentColor(context)
                    } else pointsHolder.itemView.context.getColor(android.R.color.holo_red_dark)
                )

                // Known event types map to fixed display labels, with several types sharing a
                // label; unknown types are shown as the raw eventType.
                pointsHolder.eventDesc.text = when (item.eventType) {
                    "admin_adjust" -> "管理员调整"
                    "DAILY_LOGIN" -> "每日登录"
                    "JADE_EXPIRE" -> "玉璧过期转努力值"
                    "BONUS" -> "努力值奖励"
                    "delay_card" -> "消耗努力值延时"
                    "unlock_card" -> "消耗努力值解锁"
                    "CHALLENGE_REMAKE" -> "补卡"
                    "register" -> "注册奖励"
                    "CREATE_HABIT" -> "创建习惯"
                    "task_complete" -> "完成任务"
                    "habit_checkin" -> "习惯打卡"
                    "CHECK_IN_HABIT" -> "习惯打卡"
                    "COMPLETE_TODO" -> "完成任务"
                    "COMPLETE_POMODORO" -> "专注完成"
                    "focus_first" -> "每日首次专注/锁机"
                    "focus_month_first" -> "每月首次专注/锁机"
                    "focus_hour" -> "专注达1小时"
                    else -> item.eventType
                }
                // createdAt is read as epoch milliseconds and shown as month-day in the
                // formatter's configured time zone.
                pointsHolder.date.text = (pointsHolder.adapter.data as SimpleDateFormat).format(Date(item.createdAt))
            }
            3 -> {
                val layoutHolder = holder as LayoutViewHolder
                val statData = data as Map<StatisticsType, String>
                val type = (items as List<StatisticsType>)[position]

                val binding = layoutHolder.binding
                binding.tvStatCardTitle.text = type.title
                // A type missing from the map shows "--" instead of a value.
                binding.tvStatCardValue.text = statData[type] ?: "--"
                binding.tvStatCardValue.setTextColor(ContextCompat.getColor(binding.root.context, type.color))
            }
            else -> {
                val dayHolder = holder as DayViewHolder
                val day = (items as List<Int>)[position]
                val adapter = dayHolder.adapter
                // The dialog is read back through the holder's adapter, and its selectedDays
                // decides the highlight.
                val fragment = adapter.data as MonthlyFixedDialog

                val binding = dayHolder.binding
                binding.tvDate.text = day.toString()

                val card = binding.root

                // Selected days get the accent background with white text, and others get a fixed
                // background with gray text. Both branches set both colors, so a recycled card
                // never keeps the previous day's look.
                if (fragment.selectedDays.contains(day)) {
                    val context = fragment.requireContext()
                    card.setCardBackgroundColor(ThemeAccentPalette.accentColor(context))
                    binding.tvDate.setTextColor(Color.WHITE)
                } else {
                    card.setCardBackgroundColor(Color.parseColor("#E0E0E0"))
                    binding.tvDate.setTextColor(Color.GRAY)
                }
                // A new listener is made on each bind, capturing this day and holder, so a
                // recycled card toggles the day it currently shows.
                card.setOnClickListener(DayToggleListener(fragment, day, adapter, dayHolder))
            }
        }
    }
}
