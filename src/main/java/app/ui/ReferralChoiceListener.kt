/*
 * Click listener for one option of a referral chest dialog: it sends the chosen reward code for
 * the chest to the fragment's view model, then dismisses the dialog.
 */
package app.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.landevia.todo.ReferralRewardFragment
import com.landevia.todo.api.ReferralChestDto

class ReferralChoiceListener(
    val fragment: ReferralRewardFragment,
    val chest: ReferralChestDto,
    val dialog: AlertDialog,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                fragment.viewModel.applyChoice(chest, "UNLOCK_CARD")
                dialog.dismiss()
            }
            1 -> {
                fragment.viewModel.applyChoice(chest, "DELAY_CARD")
                dialog.dismiss()
            }
            else -> {
                fragment.viewModel.applyChoice(chest, "MEMBER_7D")
                dialog.dismiss()
            }
        }
    }
}
