package navigation

import androidx.navigation.NavOptions

/** Navigation options shared by screens that push a destination. */
object NavOptionsFactory {
    fun defaultNavOptions(): NavOptions = NavOptions.Builder().setLaunchSingleTop(true).build()
}
