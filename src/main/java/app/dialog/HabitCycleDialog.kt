/*
 * Bottom sheet that shows the current cycle length in an editable field and wires confirm to mode
 * 0 and cancel to mode 1 of CycleDialogClickListener. On confirm, the listener parses the field
 * and calls onConfirm with the new length and the unchanged initialCycleDays. The binding is set
 * in onCreateView and cleared in onDestroyView.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseBottomSheetFragment
import com.landevia.todo.databinding.DialogHabitCycleBinding

/**
 * 习惯循环设置弹窗（弹出式样式）
 */
class HabitCycleDialog(
    private val cycleLength: Int,
    val initialCycleDays: String,
    val onConfirm: (newLength: Int, daysJson: String) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * Placeholder constructor for system recreation: its callback ignores both arguments, and it
     * sets restoredWithoutCallback.
     */
    constructor() : this(1, "", { _, _ -> }) { restoredWithoutCallback = true }

    var binding: DialogHabitCycleBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogHabitCycleBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val vb = binding!!
        // The field starts with the current length, so confirming without editing reports the same
        // value.
        vb.etCycleLength.setText(cycleLength.toString())

        vb.btnConfirm.setOnClickListener(
            CycleDialogClickListener(
                receiver = this,
                mode = 0
            )
        )
        vb.btnCancel.setOnClickListener(
            CycleDialogClickListener(
                receiver = this,
                mode = 1
            )
        )
    }
}
