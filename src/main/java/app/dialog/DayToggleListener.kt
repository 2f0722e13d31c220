/*
 * Click handler that adds or removes one day number in the monthly dialog's selectedDays set, then
 * asks the adapter to redraw the tapped cell at its current position.
 */
package app.dialog

import android.view.View
import app.ui.MixedItemAdapter

class DayToggleListener(val dialog: MonthlyFixedDialog, val day: Int, val adapter: MixedItemAdapter, val holder: DayViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.selectedDays.contains(day)) {
            dialog.selectedDays.remove(day)
        } else {
            dialog.selectedDays.add(day)
        }

        // 通知适配器刷新UI
        adapter.notifyItemChanged(holder.bindingAdapterPosition)
    }
}
