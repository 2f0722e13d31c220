package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialog.LegendViewHolder
import app.todo.databinding.ItemScheduleBinding
import app.todo.databinding.ItemStatisticsOptionBinding
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.model.StatisticsType

/**
 * 可配置的通用列表适配器：
 * 模式 0 显示固定时段列表，模式 1 显示统计项选择列表（最多可选 4 项）。
 */
internal class ConfigurableListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

/**
 * Mode is fixed by which constructor runs and picks both the holder type and the bind branch.
 */
companion object {
        private const val MODE_SCHEDULE = 0
        private const val MODE_STATISTICS = 1
    }

    private val mode: Int
    private var items: List<Any>
    private var selectedSet: Set<StatisticsType> = emptySet()

    /**
     * The callbacks are stored as Any-typed lambdas so both modes share fields; each constructor
     * casts back to its real argument types.
     */
    private val emitPrimary: (Any) -> Unit
    private val emitSecondary: (Any, Any) -> Unit

    constructor(
        scheduleList: List<ScheduleEntity>,
        onEditClick: (Int) -> Unit,
        onLongClick: (View, Int) -> Unit
    ) {
        this.mode = MODE_SCHEDULE
        this.items = scheduleList
        // Schedule mode passes an adapter position, so the long-click callback receives (View,
        // Int).
        this.emitSecondary = { view, position -> onLongClick(view as View, position as Int) }
        this.emitPrimary = { position -> onEditClick(position as Int) }
    }

    constructor(
        items: List<StatisticsType>,
        selectedSet: Set<StatisticsType>,
        onChecked: (StatisticsType, Boolean) -> Unit,
        onSelectionChanged: (StatisticsType) -> Unit
    ) {
        this.mode = MODE_STATISTICS
        this.items = items
        this.selectedSet = selectedSet
        // onChecked: (StatisticsType, Boolean) -> Unit → (Any, Any) -> Unit
        @Suppress("UNCHECKED_CAST")
        this.emitSecondary = { item: Any, checked: Any ->
            (onChecked as (StatisticsType, Boolean) -> Unit)(item as StatisticsType, checked as Boolean)
        }
        // onSelectionChanged: (StatisticsType) -> Unit → (Any) -> Unit
        @Suppress("UNCHECKED_CAST")
        this.emitPrimary = { item: Any ->
            (onSelectionChanged as (StatisticsType) -> Unit)(item as StatisticsType)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any mode other than schedule inflates the statistics option row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (mode) {
            MODE_SCHEDULE -> CardViewHolder(
                this,
                ItemScheduleBinding.inflate(inflater, parent, false)
            )
            else -> LegendViewHolder(
                ItemStatisticsOptionBinding.inflate(inflater, parent, false)
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            MODE_SCHEDULE -> {
                val schedule = items[position] as ScheduleEntity
                val b = (holder as CardViewHolder).binding
                b.tvTimeRange.text = "${schedule.startTime} - ${schedule.endTime}"
                // Focus mode 1 is immersive, 2 is self-control, and any other value shows as open
                // mode.
                b.tvSummary.text = "${when (schedule.focusMode) { 1 -> "沉浸模式"; 2 -> "自控模式"; else -> "开放模式" }} · ${schedule.detailText()}"
                // The listener is removed before isChecked is set, so a recycled row does not
                // write its old state into the new schedule.
                b.switchEnabled.setOnCheckedChangeListener(null); b.switchEnabled.isChecked = schedule.enabled
                // Toggling the switch changes the entity directly; no callback is sent.
                b.switchEnabled.setOnCheckedChangeListener { _, isChecked -> schedule.enabled = isChecked }
                // bindingAdapterPosition is read at click time, so the position stays current
                // after items move.
                b.root.setOnClickListener { emitPrimary(holder.bindingAdapterPosition) }
                b.root.setOnLongClickListener { view -> emitSecondary(view, holder.bindingAdapterPosition); true }
            }
            else -> {
                val type = items[position] as StatisticsType
                val b = (holder as LegendViewHolder).binding
                b.tvTitle.text = type.title
                b.checkbox.isChecked = selectedSet.contains(type)
                // At most 4 types can be selected: once 4 are chosen, only checked boxes stay
                // enabled so they can be cleared.
                b.checkbox.isEnabled = selectedSet.contains(type) || selectedSet.size < 4
                // A row click sends only the type; the caller updates selectedSet.
                b.root.setOnClickListener { emitPrimary(type) }
            }
        }
    }
}
