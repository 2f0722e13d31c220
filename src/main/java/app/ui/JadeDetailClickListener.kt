/*
 * Handles clicks for three controls of the jade detail fragment, chosen by action. 0 goes back
 * through the activity's back dispatcher, 1 flips the show-all-events flag, and any other value
 * flips the show-all-products flag.
 */
package app.ui

import android.view.View
import com.landevia.todo.JadeDetailFragment

class JadeDetailClickListener(
    val fragment: JadeDetailFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            ACTION_BACK -> {
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            ACTION_TOGGLE_EVENTS -> {
                fragment.showAllEvents = !fragment.showAllEvents
                // Re-renders from the current LiveData value, or from an empty list if none has
                // arrived yet.
                fragment.updateEvents(fragment.viewModel.eventsLive.value ?: emptyList())
            }
            else -> {
                fragment.showAllProducts = !fragment.showAllProducts
                fragment.updateProducts(fragment.viewModel.productsLive.value ?: emptyList())
            }
        }
    }

    private companion object {
        private const val ACTION_BACK = 0
        private const val ACTION_TOGGLE_EVENTS = 1
    }
}
