/*
 * Shows the search screen as a destination: back pops the stack, and a stream click opens the
 * stream feed.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.quaririx.app.ui.screens.search.SearchScreen

@Composable
fun AnimatedContentScope.SearchDestination(
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // The click builds the same string as Route.StreamFeed, so "abc" becomes "stream_feed/abc" and
    // fills the {roomId} argument.
    SearchScreen(
        onBack = { navController.popBackStack() },
        onStreamClick = { username -> navController.navigate("stream_feed/$username") }
    )
}
