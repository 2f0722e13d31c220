package app.ui

import android.view.View
import android.widget.Toast

import app.dialog.DialogBuilder
import com.landevia.todo.LotteryShippingSubmitListener
import com.landevia.todo.LotteryWinShippingFragment
import com.landevia.todo.R

/** Action 0: [target] is a [LotteryWinShippingFragment]; otherwise it is a [FeedbackViewHolder]. */
class ClickActionListener(val target: Any, val itemId: Long, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val fragment = target as LotteryWinShippingFragment
                val self = fragment
                with(self) {
                    // Fields are trimmed, so whitespace-only input counts as empty and is
                    // rejected.
                    val name = binding!!.nameInput.text?.toString()?.trim().orEmpty()
                    val phone = binding!!.phoneInput.text?.toString()?.trim().orEmpty()
                    val address = binding!!.addressInput.text?.toString()?.trim().orEmpty()
                    // All three fields are required; the confirmation dialog is never shown while
                    // any is blank.
                    if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
                        Toast.makeText(T(), R.string.lottery_shipping_error_incomplete, Toast.LENGTH_SHORT).show()
                        return
                    }

                    val dialogBuilder = DialogBuilder(T())
                    dialogBuilder.u(R.string.lottery_shipping_confirm_title)
                    dialogBuilder.q(R.string.lottery_shipping_confirm_message)
                    dialogBuilder.s(R.string.lottery_shipping_confirm_review)
                    // Only the submit button starts the submission; the review button just closes
                    // the dialog so the entries can be checked.
                    dialogBuilder.t(R.string.lottery_shipping_confirm_submit, LotteryShippingSubmitListener(fragment, itemId))
                    dialogBuilder.o()
                }
            }
            else -> {
                val holder = target as FeedbackViewHolder
                // Passes this item's id to the holder's callback.
                holder.onItemClick.invoke(itemId)
            }
        }
    }
}
