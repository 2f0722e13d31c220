/*
 * Bottom sheet for adding or editing a daily time slot with a mode and repeat weekdays.
 * newInstance packs a ScheduleEntity into arguments. onCreate rebuilds it from them and switches
 * to edit mode, so arguments must be set before the fragment is created. onCreateView builds the
 * binding. onViewCreated then wires the buttons, registers the start and end time result listeners
 * and fills the views. Each picked time updates the hour and minute fields, and
 * refreshConflictHint checks the resulting range against existingSchedules.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.base.BaseBottomSheetFragment
import app.zalvebex.ClickHandler
import app.todo.layout.ScheduleEditBinding
import com.landevia.todo.R
import com.landevia.todo.model.ScheduleEntity
import androidx.core.os.bundleOf
import androidx.core.content.ContextCompat

class TodoFragment2 : BaseBottomSheetFragment() {

    companion object {

        /**
         * Doubles as the exit button's id and as the start-time listener id. TimeResultListener
         * treats only this value as the start time.
         */
        const val REQUEST_ID = 0

        /**
         * Zero-pads both parts, e.g. (9, 5) gives "09:05". There is no range check.
         */
        fun formatTime(hour: Int, minute: Int): String {
            return "%02d:%02d".format(hour, minute)
        }

        /**
         * Needs exactly one colon and values within a day. "9:5" gives (9, 5), while "24:00",
         * "12:60" and "12:00:00" give null.
         */
        fun parseTime(s: String): Pair<Int, Int>? {
            val parts = s.split(":")
            if (parts.size != 2) {
                return null
            }
            val h = parts[0].toIntOrNull() ?: return null
            val m = parts[1].toIntOrNull() ?: return null
            return if (h in 0..23 && m in 0..59) h to m else null
        }

        /**
         * Minutes since midnight, e.g. "09:30" gives 570. An unparseable string gives 0, the same
         * as "00:00".
         */
        fun toMinutes(s: String): Int {
            val parsed = parseTime(s) ?: return 0
            return parsed.first * 60 + parsed.second
        }

        /**
         * These keys must match the ones onCreate reads. The mere presence of arg_id is what turns
         * on edit mode.
         */
        fun newInstance(e: ScheduleEntity) = TodoFragment2().apply {
            arguments = bundleOf("arg_id" to e.id, "arg_start" to e.startTime, "arg_end" to e.endTime, "arg_mode" to e.mode,
                "arg_enabled" to e.isEnabled, "arg_repeat_days" to e.repeatDays, "arg_sort_order" to e.sortOrder,
                "arg_created_at" to e.createdAt, "arg_server_id" to e.serverId, "arg_sync_client_id" to e.syncClientId)
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Callers that use !! depend on that
     * window.
     */
    var binding: ScheduleEditBinding? = null
    var schedule: ScheduleEntity? = null
    var editMode = false
    /**
     * Stays -1 when adding, so the self-skip in hasConflict excludes nothing unless an existing
     * entry has id -1.
     */
    var scheduleId: Long = -1L
    /**
     * These defaults format to "09:00" and "12:00", the same fallbacks onCreate uses.
     */
    var startHour = 9
    var startMinute = 0
    var endHour = 12
    var endMinute = 0
    /**
     * When the list is empty, hasConflict only checks that start comes before end.
     */
    var existingSchedules: List<ScheduleEntity> = emptyList()

    var onTimeSet: ((ScheduleEntity) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_schedule_edit, container, false)
        // Every view of the layout is required; a missing one fails with its resource name
        fun <T : View> find(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        binding = ScheduleEditBinding(
            root = view as LinearLayout,
            btnConfirm = find(R.id.btn_confirm),
            btnExit = find(R.id.btn_exit),
            btnFri = find(R.id.btn_fri),
            btnMon = find(R.id.btn_mon),
            btnSat = find(R.id.btn_sat),
            btnSun = find(R.id.btn_sun),
            btnThu = find(R.id.btn_thu),
            btnTue = find(R.id.btn_tue),
            btnWed = find(R.id.btn_wed),
            rbEntertainment = find(R.id.rb_entertainment),
            rbStudy = find<RadioButton>(R.id.rb_study).also { find<RadioGroup>(R.id.rg_mode) },
            conflictHint = find(R.id.tv_conflict_hint),
            endTime = find(R.id.tv_end_time),
            startTime = find(R.id.tv_start_time),
            title = find(R.id.tv_title)
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        // onCreate has already run by now, so editMode reflects the arguments.
        b.title.text = if (editMode) "编辑固定时段" else "添加固定时段"
        // 1 to 7 map Monday to Sunday, the numbering used in repeatDays.
        val dayButtons = listOf(
            1 to b.btnMon, 2 to b.btnTue, 3 to b.btnWed, 4 to b.btnThu,
            5 to b.btnFri, 6 to b.btnSat, 7 to b.btnSun
        )

        b.btnExit.setOnClickListener(ScheduleDialogClickListener(this, REQUEST_ID))
        b.btnConfirm.setOnClickListener(ScheduleDialogClickListener(this, 1))
        b.startTime.setOnClickListener(ScheduleDialogClickListener(this, 2))
        b.endTime.setOnClickListener(ScheduleDialogClickListener(this, 3))
        dayButtons.forEach { it.second.setOnClickListener(ClickHandler(10, it.second, this)) }

        // Both listeners are bound to viewLifecycleOwner, so results arrive only while the view,
        // and with it binding, exists.
        childFragmentManager.setFragmentResultListener("schedule_start_time", viewLifecycleOwner, TimeResultListener(this, 0))
        childFragmentManager.setFragmentResultListener("schedule_end_time", viewLifecycleOwner, TimeResultListener(this, 1))

        if (editMode) {
            val s = schedule
            if (s != null) {
                // An unparseable stored time leaves both the default fields and the default label
                // in place.
                parseTime(s.startTime)?.let { startHour = it.first; startMinute = it.second; b.startTime.text = s.startTime }
                parseTime(s.endTime)?.let { endHour = it.first; endMinute = it.second; b.endTime.text = s.endTime }
                // Mode 2 selects entertainment. Mode 1 and any unknown value fall back to study.
                when (s.mode) { 
                    1 -> b.rbStudy.isChecked = true; 2 -> b.rbEntertainment.isChecked = true; else -> b.rbStudy.isChecked = true 
                }
                // Blanks and non-numbers are dropped, e.g. "1, 3,x,5" gives {1, 3, 5}.
                val days = s.repeatDays.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
                dayButtons.forEach { it.second.isActivated = it.first in days; styleDayButton(it.second) }
            }
        } else {
            // Adding starts with every weekday selected.
            dayButtons.forEach { it.second.isActivated = true; styleDayButton(it.second) }
        }
    }

    /**
     * True for an empty or inverted range, or for an overlap with any other schedule. Ranges are
     * half-open: 09:00–12:00 against 12:00–14:00 gives 720 < 720, which is false, so they don't
     * conflict.
     */
    fun hasConflict(sid: Long, start: String, end: String): Boolean {
        val s = toMinutes(start)
        val e = toMinutes(end)
        if (s >= e) {
            return true
        }
        return existingSchedules.any {
            // The schedule being edited must not count as conflicting with itself.
            if (it.id == sid) {
                return@any false
            }
            val os = toMinutes(it.startTime)
            val oe = toMinutes(it.endTime)
            s < oe && e > os
        }
    }

    fun refreshConflictHint() {
        val b = binding!!
        val start = formatTime(startHour, startMinute)
        val end = formatTime(endHour, endMinute)
        val on = hasConflict(scheduleId, start, end)
        b.conflictHint.visibility = if (on) View.VISIBLE else View.GONE
    }

    /**
     * Restyles from the current isActivated state without changing it.
     */
    fun onToggle(v: TextView) = styleDayButton(v)

    fun styleDayButton(v: TextView) {
        if (v.isActivated) {
            v.setBackgroundResource(R.drawable.bg_day_selected_circle)
            v.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        } else {
            v.setBackgroundResource(R.drawable.bg_day_unselected_circle)
            v.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
        }
    }

    /**
     * Runs before the view callbacks, so schedule, editMode and scheduleId are ready for
     * onViewCreated. Without arguments, or without arg_id, the fragment stays in add mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: return
        if (args.containsKey("arg_id")) {
            val id: Long = args.getLong("arg_id")
            val start: String = (args.getString("arg_start")) ?: "09:00"
            val end: String = (args.getString("arg_end")) ?: "12:00"
            val mode: Int = args.getInt("arg_mode", 1)
            val enabled: Boolean = args.getBoolean("arg_enabled", true)
            val days: String = (args.getString("arg_repeat_days")) ?: "1,2,3,4,5,6,7"
            val sort: Int = args.getInt("arg_sort_order", 0)
            // Falls back to the current time only when the key is absent.
            val created: Long = args.getLong("arg_created_at", System.currentTimeMillis())
            schedule = ScheduleEntity(
                id = id,
                startTime = start,
                endTime = end,
                mode = mode,
                isEnabled = enabled,
                repeatDays = days,
                sortOrder = sort,
                createdAt = created,
                serverId = args.getString("arg_server_id"),
                syncClientId = args.get("arg_sync_client_id") as Long?
            )
            editMode = true
            // hasConflict uses this id to skip the schedule's own entry.
            scheduleId = schedule!!.id
        }
    }
}
