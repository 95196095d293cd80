/*
 * Renders the stream setup screen and turns its start action into navigation to the host stream
 * route. The title goes into the route as a path segment, and category and rating go in as query
 * parameters. Both callbacks act on the shared NavHostController: starting replaces setup on the
 * back stack, while back only pops it.
 */
package de.quaririx.app.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.quaririx.app.ui.screens.host.StreamSetupScreen

/**
 * Stream setup screen composable.
 */
class StreamSetupRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        // Remembered per navController, so StreamSetupScreen gets the same lambda instances across
        // recompositions; a different controller rebuilds them.
        val onStart = remember(navController) { { title: String, category: String, rating: String ->
            // Uri.encode, the counterpart of the Uri.decode Navigation applies to path arguments.
            val encodedTitle = Uri.encode(title)
            // For example, title "Mein Stream" becomes the path segment "Mein%20Stream", and
            // category and rating are appended as given.
            navController.navigate(
                "host-stream/$encodedTitle?category=$category&rating=$rating"
            ) {
                // Drops the setup screen, so back from the host stream does not reopen setup.
                popUpTo(Route.StreamSetup.path) { inclusive = true }
            }
        } }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        StreamSetupScreen(
            onStartStream = onStart,
            onBack = onBack
        )
    }
}
