/*
 * A single click listener with two jobs, picked by action. Action 0 checks the lottery shipping
 * form on the fragment and asks for confirmation before anything is submitted. Any other action
 * passes the item id to the feedback holder's own onClick callback. In both cases, target is cast
 * to the type the action expects, so a mismatched pair throws at click time.
 */
package app.ui

import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
                    // Null text becomes an empty string and each field is trimmed, so a field
                    // holding only spaces counts as missing.
                    val name = binding.etRecipientName.text?.toString()?.trim().orEmpty()
                    val phone = binding.etRecipientPhone.text?.toString()?.trim().orEmpty()
                    val address = binding.etShippingAddress.text?.toString()?.trim().orEmpty()
                    // If any one of the three fields is blank, a toast is shown and the method
                    // returns before any dialog is built.
                    if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
                        Toast.makeText(requireContext(), R.string.lottery_shipping_error_required, Toast.LENGTH_SHORT).show()
                        return
                    }

                    val dialogBuilder = AlertDialog.Builder(requireContext())
                    dialogBuilder.setTitle(R.string.lottery_shipping_confirm_title)
                    dialogBuilder.setMessage(R.string.lottery_shipping_confirm_message)
                    // The review button has no listener, so it only closes the dialog and leaves
                    // the form as it was for editing.
                    dialogBuilder.setNegativeButton(R.string.lottery_shipping_confirm_review, null)
                    // Submitting is handed to LotteryShippingSubmitListener with the fragment and
                    // itemId; this class never sends the form itself.
                    dialogBuilder.setPositiveButton(R.string.lottery_shipping_confirm_submit, LotteryShippingSubmitListener(fragment, itemId))
                    dialogBuilder.show()
                }
            }
            else -> {
                val holder = target as FeedbackViewHolder
                holder.onClick.invoke(itemId)
            }
        }
    }
}
