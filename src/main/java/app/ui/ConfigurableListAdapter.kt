/*
 * Fills one RecyclerView in one of two fixed layouts, chosen by which constructor runs: schedule
 * rows or statistics-type checkbox rows. Each constructor wraps its typed callbacks into the
 * untyped lambdas emitPrimary and emitSecondary, so binding code and outside holders can fire them
 * without knowing the mode. In statistics mode each row's checked and enabled state comes from
 * selectedSet, and after that set changes, notifyItems must run so every row is bound again.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialog.LegendViewHolder
import com.landevia.todo.ViewActionListener
import com.landevia.todo.databinding.ItemScheduleBinding
import com.landevia.todo.databinding.ItemStatisticsOptionBinding
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.model.StatisticsType

/**
 * 可配置的通用列表适配器：
 * 模式 0 显示固定时段列表，模式 1 显示统计项选择列表（最多可选 4 项）。
 */
class ConfigurableListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

companion object {
        private const val MODE_SCHEDULE = 0
        private const val MODE_STATISTICS = 1
    }

    private val mode: Int
    var items: List<Any>
    var selectedSet: Set<StatisticsType> = emptySet()

    /** Schedule mode: called with (position, isChecked) when a row's switch is toggled. */
    var onToggle: ((Int, Boolean) -> Unit)? = null

    /**
     * Schedule mode takes a row position for onEditClick; statistics mode takes a selection count
     * for onSelectionChanged. The argument is cast, so passing the wrong type throws
     * ClassCastException.
     */
    private val emitPrimary: (Any) -> Unit
    /**
     * Schedule mode forwards (view, position) to onLongClick and yields Unit; statistics mode
     * forwards (type, checked) to onChecked and yields its Boolean.
     */
    private val emitSecondary: (Any, Any) -> Any

    val onPrimaryAction get() = emitPrimary
    fun onSecondaryAction(item: Any, checked: Boolean) = emitSecondary(item, checked) as Boolean
    fun notifyItems() = notifyDataSetChanged()

    constructor(
        scheduleList: List<ScheduleEntity>,
        onEditClick: (Int) -> Unit,
        onLongClick: (View, Int) -> Unit
    ) {
        this.mode = MODE_SCHEDULE
        this.items = scheduleList
        this.emitSecondary = { view, position -> onLongClick(view as View, position as Int) }
        this.emitPrimary = { position -> onEditClick(position as Int) }
    }

    constructor(
        items: List<StatisticsType>,
        selectedSet: Set<StatisticsType>,
        onChecked: (StatisticsType, Boolean) -> Boolean,
        onSelectionChanged: (Int) -> Unit
    ) {
        this.mode = MODE_STATISTICS
        this.items = items
        this.selectedSet = selectedSet
        // onChecked: (StatisticsType, Boolean) -> Boolean → (Any, Any) -> Any
        @Suppress("UNCHECKED_CAST")
        this.emitSecondary = { item: Any, checked: Any ->
            onChecked(item as StatisticsType, checked as Boolean)
        }
        // onSelectionChanged: (Int) -> Unit, called with the selection count → (Any) -> Unit
        this.emitPrimary = { count: Any -> onSelectionChanged(count as Int) }
    }

    override fun getItemCount(): Int = items.size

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
                // Modes 1 and 2 have their own labels, and any other value, including 0, gets the
                // open-mode label.
                b.tvSummary.text = "${when (schedule.mode) { 1 -> "沉浸模式"; 2 -> "自控模式"; else -> "开放模式" }} · ${schedule.getRepeatDisplayText()}"
                // The old listener is cleared first so that setting isChecked on a recycled holder
                // does not report a toggle for the row it showed before.
                b.switchEnabled.setOnCheckedChangeListener(null); b.switchEnabled.isChecked = schedule.isEnabled
                b.switchEnabled.setOnCheckedChangeListener(RadioGroupListener(1, this, holder))
                // bindingAdapterPosition is read when the click happens, so it follows moves made
                // after binding; once the row is removed it is RecyclerView.NO_POSITION (-1).
                b.root.setOnClickListener { emitPrimary(holder.bindingAdapterPosition) }
                b.root.setOnLongClickListener { view -> emitSecondary(view, holder.bindingAdapterPosition); true }
            }
            else -> {
                val type = items[position] as StatisticsType
                val b = (holder as LegendViewHolder).binding
                b.tvTitle.text = type.title
                b.checkbox.isChecked = selectedSet.contains(type)
                // With 4 types selected, those 4 rows stay enabled so they can be unchecked and
                // every other row is disabled; with 3 selected, all rows are enabled.
                b.checkbox.isEnabled = selectedSet.contains(type) || selectedSet.size < 4
                // A row click toggles the box through onChecked, which updates selectedSet.
                b.checkbox.isClickable = false
                b.root.setOnClickListener(ViewActionListener(holder, this, type, 3))
            }
        }
    }
}
