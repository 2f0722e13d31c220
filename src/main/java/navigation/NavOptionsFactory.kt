/*
 * Provides two NavOptions: slide animations for forward and back navigation, and a plain
 * pop-up-to.
 */
package navigation

import androidx.navigation.NavOptions
import com.landevia.todo.R

/** Navigation options shared by screens that push a destination: slide in from the right. */
object NavOptionsFactory {
    /**
     * Going forward, the new screen slides in from the right and the old one out to the left;
     * going back reverses this.
     */
    fun defaultNavOptions(): NavOptions = NavOptions.Builder()
        .setEnterAnim(R.anim.slide_in_right)
        .setExitAnim(R.anim.slide_out_left)
        .setPopEnterAnim(R.anim.slide_in_left)
        .setPopExitAnim(R.anim.slide_out_right)
        .build()

    /**
     * Pops back to destinationId, also removing it when inclusive is true; no animations are set.
     */
    fun popUpTo(destinationId: Int, inclusive: Boolean): NavOptions =
        NavOptions.Builder().setPopUpTo(destinationId, inclusive).build()
}
