/*
 * Starts a purchase on the upgrade fragment when clicked. Mode 0 always sends the fixed id
 * "pay_test_1d", and any other mode sends the plan's planKey, both with the plan's name.
 */
package app.ui

import android.view.View
import com.landevia.todo.MemberUpgradeFragment
import com.landevia.todo.api.MemberPlanDto

class PlanClickListener(
    val fragment: MemberUpgradeFragment,
    val plan: MemberPlanDto,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> fragment.startPurchase("pay_test_1d", plan.name)
            else -> fragment.startPurchase(plan.planKey, plan.name)
        }
    }
}
