/*
 * Shows the watch screen for the room named by the "roomId" route argument; back pops the stack.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.watch.WatchScreen

/**
 * Watch stream.
 */
class WatchRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val roomId = backStackEntry.arguments?.getString("roomId")
        // Without a roomId argument, or with no arguments at all, this destination composes
        // nothing and offers no back callback of its own.
        if (roomId != null) {
            WatchScreen(
                roomId = roomId,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
