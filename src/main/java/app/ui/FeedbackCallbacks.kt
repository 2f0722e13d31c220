package app.ui

import android.net.Uri
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController

import com.landevia.todo.FeedbackFragment
import com.landevia.todo.R

class FeedbackCallbacks(val fragment: FeedbackFragment) : androidx.activity.result.ActivityResultCallback<Uri?>, Toolbar.OnMenuItemClickListener {

    /**
     * Adds the returned image URI (at most three in total) and refreshes the image views.
     */
    override fun onActivityResult(uri: Uri?) {
        val self = fragment
        with(self) {
            // The limit of three is checked before adding, so later picks are dropped once three
            // images are held.
            if (uri != null && imageUris.size < 3 && isAdded) {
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
                    fragment.findNavController().navigate(R.id.action_nav_feedback_to_nav_my_feedback, null, null)
                    true
                }
                else -> false
            }
        }
    }
}
