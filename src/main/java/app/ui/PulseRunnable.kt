/*
 * Runnable that pulses the row at a fixed position in HomeFragment's list. It shows the row's
 * second view and icon, then scales the icon up while fading it out over 500 ms.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import app.zalvebex.LinearViewHolder
import com.landevia.todo.HomeFragment

class PulseRunnable(val fragment: HomeFragment, val position: Int) : Runnable {
    override fun run() {
        // Does nothing if the fragment has no binding or the holder lookup returns null.
        val hb = fragment.binding ?: return
        val viewHolder = hb.recyclerView.H(position) ?: return
        // Only LinearViewHolder rows are animated; other holder types are skipped.
        if (viewHolder is LinearViewHolder) {
            val holderBinding = viewHolder.binding
            (holderBinding.secondView as View).visibility = View.VISIBLE
            val icon = holderBinding.firstView as ImageView
            icon.visibility = View.VISIBLE
            icon.animate().scaleX(1.5f).scaleY(1.5f).alpha(0.0f).setDuration(500L)
                .withEndAction(androidx.activity.d_2(viewHolder, 17))
                .start()
        }
    }
}
