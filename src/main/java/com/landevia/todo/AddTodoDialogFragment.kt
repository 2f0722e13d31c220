package com.landevia.todo

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import membership.StatusChecker
import app.lockdown.DateUtils
import app.ui.DialogResultListener
import app.ui.EffectScopeClickListener
import app.ui.ToggleCheckListener
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.databinding.DialogAddTodoBinding
import com.landevia.todo.model.TodoSeries
import com.landevia.todo.repository.TodoRepository
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Adds a task for "arg_date", or edits the series "arg_series_id" when it is above 0. */
class AddTodoDialogFragment : DialogFragment() {

    enum class EffectScope { ALL, FUTURE, ONLY }

    lateinit var binding: DialogAddTodoBinding
    val repositoryLazy = lazy {
        val db = AppDatabase.getInstance(requireContext())
        TodoRepository(db, db.focusPresetDao(), db.lockdownRecordDao(), requireContext().applicationContext)
    }
    var onComplete: (() -> Unit)? = null
    var seriesId = 0L
    var editingSeries: TodoSeries? = null
    var startDate = 0L
    var repeatStartDate = 0L
    var repeatEndDate = 0L
    var hasRepeatEnd = 0
    var suppressRepeatToggle = false
    var isMember = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogAddTodoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val date = requireArguments().getLong("arg_date", DateUtils.today())
        seriesId = requireArguments().getLong("arg_series_id", 0L)
        startDate = date
        repeatStartDate = date
        binding.rootLayout.text = formatDate(startDate)
        binding.secondDivider.text = formatDate(repeatStartDate)
        binding.rootLayout.setOnClickListener(AddTodoDialogClickListener(this, 0))
        binding.secondDivider.setOnClickListener(AddTodoDialogClickListener(this, 1))
        binding.repeatEndButton.setOnClickListener(AddTodoDialogClickListener(this, 2))
        binding.btnSave.setOnClickListener(AddTodoDialogClickListener(this, 3))
        binding.tvRepeatHint.setOnClickListener(AddTodoDialogClickListener(this, 4))
        binding.iconView.setOnCheckedChangeListener(ToggleCheckListener(this, 0))
        for (day in weekdayViews()) day.setOnClickListener(DispatchingClickListener(0, day, this))
        lifecycleScope.launch { isMember = StatusChecker.isPremiumMember(requireContext()) }
        childFragmentManager.setFragmentResultListener("todo_single_date", viewLifecycleOwner, DialogResultListener(this, 0))
        childFragmentManager.setFragmentResultListener("todo_repeat_start", viewLifecycleOwner, DialogResultListener(this, 1))
        childFragmentManager.setFragmentResultListener("todo_repeat_end", viewLifecycleOwner, DialogResultListener(this, 2))
        if (seriesId > 0L) {
            lifecycleScope.launch { LoadEditingDataCoroutine(this@AddTodoDialogFragment)() }
        } else {
            refreshUi()
        }
    }

    fun weekdayViews(): List<TextView> = binding.run { listOf(titleLabel, statusLabel, detailLabel, summaryLabel, titleView, subtitleLabel, valueLabel) }

    /** Membership gates repeating tasks, as the save does. */
    fun hasPremiumAccess(): Boolean = isMember || (editingSeries?.repeatDays?.isNotEmpty() == true)

    fun refreshDayView(view: TextView) {
        view.alpha = if (view.isActivated) 1f else 0.4f
    }

    fun refreshUi() {
        val repeat = binding.iconView.isChecked
        binding.sectionLayout.visibility = if (repeat) View.GONE else View.VISIBLE
        binding.detailLayout.visibility = if (repeat) View.VISIBLE else View.GONE
        weekdayViews().forEach { refreshDayView(it) }
    }

    suspend fun saveNewTask(title: String, days: List<Int>, important: Boolean, urgent: Boolean) =
        SaveTaskSeriesCoroutine(this, title, important, urgent, days)()

    suspend fun saveExistingTask(title: String, days: List<Int>, important: Boolean, urgent: Boolean) =
        SaveTaskCoroutine(this, title, days, important, urgent)()

    /** Asks whether a change to a repeating task applies to the whole series or from this day on. */
    fun runEffect(callback: (EffectScope) -> Unit) {
        AlertDialog.Builder(requireContext())
            .setTitle("修改重复任务")
            .setMessage("请选择修改范围")
            .setNeutralButton("全局", EffectScopeClickListener(0, callback))
            .setPositiveButton("此后", EffectScopeClickListener(1, callback))
            .setNegativeButton("取消", null)
            .show()
    }

    companion object {
        fun formatDate(millis: Long): String =
            SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }.format(Date(millis))
    }
}
