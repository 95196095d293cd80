/*
 * Shows the guest login screen with an AuthViewModel supplied by the caller, and turns its two
 * outcomes into navigation: success goes to Main, and back pops this screen.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.auth.AuthViewModel
import de.quaririx.app.ui.screens.auth.GuestLoginScreen

class GuestLoginRoute(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // These lambdas are built anew on each recomposition, not remembered.
        GuestLoginScreen(
            onNavigateToMain = {
                navController.navigate(Route.Main.path) {
                    // Inclusive popUpTo removes Login and everything above it, including this
                    // screen, so pressing Back on Main cannot return to either login screen.
                    popUpTo(Route.Login.path) { inclusive = true }
                }
            },
            onNavigateBack = { navController.popBackStack() },
            viewModel = authViewModel
        )
    }
}
