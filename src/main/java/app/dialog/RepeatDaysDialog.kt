/*
 * Shows a bottom sheet of seven day toggles and reports the chosen weekdays as a sorted
 * comma-separated string. The initial string is parsed into selectedDays when the view is created.
 * Each day's click listener flips that day in the shared set and repaints its view. The confirm
 * button turns the set back into a string for onConfirm, then dismisses. An empty string stands
 * both for no day and for all seven days.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseBottomSheetFragment
import com.landevia.todo.R
import com.landevia.todo.databinding.DialogHabitRepeatBinding

class RepeatDaysDialog(
    private val initialRepeatDays: String,
    internal val onConfirm: (String) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * No-argument form for re-creation by the framework: an empty day string, a no-op callback,
     * and the inherited restoredWithoutCallback flag set to true.
     */
    constructor() : this("", {}) { restoredWithoutCallback = true }

    private var _binding: DialogHabitRepeatBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!
    internal val selectedDays = mutableSetOf<Int>()

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogHabitRepeatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (initialRepeatDays.isNotEmpty()) {
            // Tokens that are not integers are dropped, so "1,3,x,5" adds 1, 3 and 5, and the set
            // ignores repeats.
            val days = initialRepeatDays.split(",").mapNotNull { it.toIntOrNull() }
            selectedDays.addAll(days)
        }

        val dayViews = listOf(
            binding.btnMonday, binding.btnTuesday, binding.btnWednesday,
            binding.btnThursday, binding.btnFriday, binding.btnSaturday, binding.btnSunday
        )

        // Days are numbered from 1 (Monday) to 7 (Sunday)
        dayViews.forEachIndexed { index, textView ->
            val dayIndex = index + 1
            val isSelected = selectedDays.contains(dayIndex)
            
            updateDayView(textView, isSelected)
            
            textView.setOnClickListener {
                val currentlySelected = selectedDays.contains(dayIndex)
                if (currentlySelected) {
                    selectedDays.remove(dayIndex)
                } else {
                    selectedDays.add(dayIndex)
                }
                // The new state is the inverse of the one read before the toggle.
                updateDayView(textView, !currentlySelected)
            }
        }

        binding.btnConfirm.setOnClickListener {
            val selectedList = selectedDays.sorted()
            // Seven entries mean every day and are reported as an empty string. For {5,1,3} the
            // sorted join gives "1,3,5", and an empty set joins to an empty string as well.
            if (selectedList.size == 7) {
                onConfirm("")
            } else {
                val result = selectedList.joinToString(",")
                onConfirm(if (result.isEmpty()) "" else result)
            }
            dismiss()
        }

        binding.btnCancel.setOnClickListener {
            dismiss()
        }
    }

    fun updateDayView(textView: TextView, isSelected: Boolean) {
        // Sets the activated state together with the explicit circle background and text color for
        // the given selection.
        textView.isActivated = isSelected
        if (isSelected) {
            textView.setBackgroundResource(R.drawable.bg_day_selected_circle)
            textView.setTextColor(resources.getColor(android.R.color.white, null))
        } else {
            textView.setBackgroundResource(R.drawable.bg_day_unselected_circle)
            textView.setTextColor(resources.getColor(R.color.text_primary, null))
        }
    }
}
