/*
 * Shows the stream feed with a fixed empty feed room id instead of one read from the route
 * arguments; back pops the stack.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.watch.StreamFeedScreen

/**
 * Stream feed default.
 */
class StreamFeedDefaultRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        StreamFeedScreen(
            feedRoomId = "",
            onBack = { navController.popBackStack() }
        )
    }
}
