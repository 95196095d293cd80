package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.host.HostStreamScreen
import de.quaririx.app.ui.screens.host.HostStreamViewModel

/**
 * Host stream - broadcaster view.
 * Hands title, category and rating to the stream session and goes live.
 */
class HostStreamRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Navigation has already decoded the path argument (Uri.decode), so it is used as it is.
        val title = backStackEntry.arguments?.getString("title") ?: "Mein Stream"
        val category = backStackEntry.arguments?.getString("category") ?: "normal"
        val rating = backStackEntry.arguments?.getString("rating") ?: "FSK0"
        val viewModel: HostStreamViewModel = hiltViewModel()
        val streamSession = viewModel.streamSession

        // Keyed on Unit, so the session fields are written once when this entry enters
        // composition, not again on recomposition.
        LaunchedEffect(Unit) {
            streamSession.joined = true
            streamSession.streamTitle = title
            streamSession.streamCategory = category
            streamSession.broadcastRating = rating
            GoLiveAction(streamSession, title, category, rating)(this)
        }

        // Leaving ends the stream (stops media and signalling), resets the session and clears the
        // whole back stack before returning to main.
        val onLeave: () -> Unit = {
            streamSession.endStream()
            streamSession.reset()
            navController.navigate(Route.Main.path) {
                popUpTo(0) { inclusive = true }
            }
        }
        HostStreamScreen(
            session = streamSession,
            onLeave = onLeave,
            onNavigateToHostStream = {}
        )
    }
}
