/*
 * Handles a tap on a won prize by navigating from the fragment to the shipping screen with the
 * winner id. When the status is PENDING_CLAIM, only the id is passed. Any other status passes
 * readOnly=true plus the status, recipient, phone, address and tracking number, with nulls sent as
 * empty strings.
 */
package app.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.landevia.todo.LotteryMineFragment
import com.landevia.todo.R
import com.landevia.todo.api.LotteryWinItemDto

class LotteryWinClickListener(
    val fulfillmentStatus: String?,
    val fragment: LotteryMineFragment,
    val winnerId: Long?,
    val winItem: LotteryWinItemDto
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val host = fragment
        val id = winnerId
        val item = winItem
        val status = fulfillmentStatus
        // Only the pending-claim case leaves out readOnly, so that screen opens for entry instead
        // of display.
        if (status == "PENDING_CLAIM") {
            host.findNavController().navigate(R.id.action_nav_lottery_mine_to_lottery_win_shipping, bundleOf("winnerId" to id))
        } else {
            // The same action is used for both cases; only the argument bundle differs.
            host.findNavController().navigate(
                R.id.action_nav_lottery_mine_to_lottery_win_shipping,
                bundleOf(
                    "winnerId" to id,
                    "readOnly" to true,
                    "fulfillmentStatus" to (status ?: ""),
                    "recipientName" to (item.recipientName ?: ""),
                    "recipientPhone" to (item.recipientPhone ?: ""),
                    "shippingAddress" to (item.shippingAddress ?: ""),
                    "trackingNumber" to (item.trackingNumber ?: "")
                )
            )
        }
    }
}
