package app.ui

import android.view.View
import com.landevia.todo.JadeDetailFragment

class JadeDetailClickListener(
    val fragment: JadeDetailFragment,
    val action: Int
) : View.OnClickListener {

    /**
     * Any action other than 0 or 1 toggles the products list.
     */
    override fun onClick(v: View) {
        when (action) {
            ACTION_BACK -> {
                com.landevia.todo.R().r().c()
            }
            ACTION_TOGGLE_EVENTS -> {
                fragment.showAllEvents = !fragment.showAllEvents
                // A null events value is shown as an empty list rather than skipped.
                fragment.updateEvents(fragment.getViewModel().events.d() ?: emptyList())
            }
            else -> {
                fragment.showAllProducts = !fragment.showAllProducts
                fragment.updateProducts(fragment.getViewModel().products.d() ?: emptyList())
            }
        }
    }

    private companion object {
        private const val ACTION_BACK = 0
        private const val ACTION_TOGGLE_EVENTS = 1
    }
}
