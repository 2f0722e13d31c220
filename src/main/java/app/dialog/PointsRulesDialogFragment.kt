package app.dialog

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.h_2
import androidx.fragment.app.DialogFragment
import app.todo.dao.SimpleItemBinding
import com.bumptech.glide.c_2
import com.google.android.material.button.MaterialButton
import com.landevia.todo.R

/** 积分规则说明弹窗 */
class PointsRulesDialogFragment : DialogFragment() {
    /**
     * Same lookup pattern as the permission guide: missingId names the view that failed.
     */
    override fun d0(): Dialog {
        val view = this.R().layoutInflater.inflate(R.layout.dialog_points_rules, null, false)
        var missingId = R.id.btn_confirm
        val btnConfirm = c_2.t(view, R.id.btn_confirm) as MaterialButton?
        if (btnConfirm != null) {
            missingId = R.id.tv_rules_earn
            val tvRulesEarn = c_2.t(view, R.id.tv_rules_earn) as TextView?
            if (tvRulesEarn != null) {
                missingId = R.id.tv_rules_spend
                val tvRulesSpend = c_2.t(view, R.id.tv_rules_spend) as TextView?
                if (tvRulesSpend != null) {
                    missingId = R.id.tv_rules_table
                    val tvRulesTable = c_2.t(view, R.id.tv_rules_table) as TextView?
                    if (tvRulesTable != null) {
                        val binding = SimpleItemBinding(view as LinearLayout, btnConfirm, tvRulesEarn, tvRulesSpend, tvRulesTable, 6)
                        val builder = h_2(requireContext())
                        builder.n(binding.root)
                        // The dialog is created first so the confirm button's listener can dismiss
                        // that instance.
                        val alert = builder.a()
                        btnConfirm.setOnClickListener { alert.dismiss() }
                        return alert
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
