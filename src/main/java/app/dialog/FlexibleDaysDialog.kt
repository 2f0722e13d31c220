/*
 * Bottom sheet that shows a title and an editable day count prefilled from days, and hands both
 * buttons to FlexibleDaysClickListener. That listener validates the input against maxDays and
 * calls onConfirm. The binding exists only between onCreateView and onDestroyView, so the
 * listener's access to it is valid only while the view is shown.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseBottomSheetFragment
import com.landevia.todo.databinding.DialogHabitFlexibleDaysBinding

/**
 * 灵活习惯 - 总天数设置弹窗
 *
 * 布局：标题 + 天数输入框 + 确定/取消按钮。
 */
class FlexibleDaysDialog(
    private val title: String,
    private val days: Int,
    val maxDays: Int,
    val onConfirm: (days: Int) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * No-argument constructor for when the system recreates the fragment: it fills in placeholder
     * values and a no-op callback, and sets restoredWithoutCallback.
     */
    constructor() : this("", 1, 7, {}) { restoredWithoutCallback = true }

    /**
     * Kept public so the click listener can read the day input field.
     */
    var binding: DialogHabitFlexibleDaysBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogHabitFlexibleDaysBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val vb = binding!!
        vb.tvTitle.text = title
        vb.etDays.setText(days.toString())

        vb.btnCancel.setOnClickListener(
            FlexibleDaysClickListener(
                receiver = this,
                mode = 0
            )
        )
        vb.btnConfirm.setOnClickListener(
            FlexibleDaysClickListener(
                receiver = this,
                mode = 1
            )
        )
    }
}
