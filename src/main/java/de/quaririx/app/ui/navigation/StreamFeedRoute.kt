/*
 * Shows the stream feed for the room id taken from the route's "roomId" argument; back pops the
 * stack.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.watch.StreamFeedScreen

/**
 * Stream feed.
 */
class StreamFeedRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // A missing argument or bundle falls back to an empty string, so the screen is always
        // composed here, unlike the watch route.
        val feedRoomId = backStackEntry.arguments?.getString("roomId") ?: ""
        StreamFeedScreen(
            feedRoomId = feedRoomId,
            onBack = { navController.popBackStack() }
        )
    }
}
