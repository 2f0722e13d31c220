package app.ui

import android.net.Uri
import android.view.MenuItem

import androidx.appcompat.widget.c4_2

import com.landevia.todo.FeedbackFragment
import com.landevia.todo.R

class FeedbackCallbacks(val fragment: FeedbackFragment) : androidx.activity.result.a_2<Uri?>, c4_2 {

    /**
     * Adds the returned image URI (at most three in total) and refreshes the image views.
     */
    override fun a(uri: Uri?) {
        val self = fragment
        with(self) {
            // The limit of three is checked before adding, so later picks are dropped once three
            // images are held.
            if (uri != null && imageUris.size < 3 && u()) {
                imageUris.add(uri)
                updateImageViews()
            }
        }
    }

    /**
     * Overflow menu item click: navigates to "My Feedback" screen.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val self = fragment
        with(self) {
            return when (item.itemId) {
                R.id.action_my_feedback -> {
                    // Returning true below marks the menu click as handled; other items fall
                    // through with false.
                    com.bumptech.glide.c_2.u(fragment).k(R.id.action_nav_feedback_to_nav_my_feedback, null, null)
                    true
                }
                else -> false
            }
        }
    }
}
