package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.host.HostStreamScreen
import de.quaririx.app.ui.screens.host.HostStreamViewModel
import java.net.URLDecoder

/**
 * Host stream - broadcaster view.
 * Decodes the title with URLDecoder and hands title, category and rating to the stream session.
 */
class HostStreamRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val encodedTitle = backStackEntry.arguments?.getString("title") ?: "Mein Stream"
        // Decoded as form encoding, so a '+' becomes a space and a malformed '%' sequence throws
        // IllegalArgumentException. The default title has no escapes and passes through unchanged.
        val title = URLDecoder.decode(encodedTitle, "UTF-8")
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
        }

        // Leaving resets the session and clears the whole back stack before returning to main.
        val onLeave: () -> Unit = {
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
