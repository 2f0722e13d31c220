/*
 * Opens a room's detail screen with its roomId and pops the hub inclusively. NavHelper pops one
 * screen.
 */
package navigation

import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.landevia.todo.R

/** Opens the room's detail screen in place of the hub and the screens above it. */
fun NavController.navigateToStudyRoom(roomId: Long) =
    navigate(R.id.nav_study_room_detail, bundleOf("roomId" to roomId), NavOptionsFactory.popUpTo(R.id.nav_study_room_hub, true))

object NavHelper {
    // Returns false when nothing was popped.
    fun navigateBack(navController: NavController) = navController.popBackStack()
}
