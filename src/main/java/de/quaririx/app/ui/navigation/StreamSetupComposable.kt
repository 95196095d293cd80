package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.quaririx.app.ui.screens.host.StreamSetupScreen

import java.net.URLEncoder

/**
 * Stream setup screen composable.
 */
class StreamSetupComposable(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        val onStart = remember(navController) { { title: String, category: String, rating: String ->
            val encodedTitle = URLEncoder.encode(title, "UTF-8")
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
