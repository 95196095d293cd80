/*
 * Shows the login screen with an AuthViewModel supplied by the caller and turns its three outcomes
 * into navigation: a successful login goes to Main, while register and guest push their screens on
 * top of Login.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.quaririx.app.ui.screens.auth.AuthViewModel
import de.quaririx.app.ui.screens.auth.LoginScreen

/**
 * Login screen composable.
 */
class LoginRoute(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        // Keyed on navController, so the same lambda instance survives recompositions until the
        // controller changes.
        val onLogin = remember(navController) { {
            navController.navigate(Route.Main.path) {
                // Removes Login from the back stack, so pressing back on Main leaves the app
                // instead of returning to Login.
                popUpTo(Route.Login.path) { inclusive = true }
            }
        } }
        // Register and guest are pushed without popUpTo, so Back from either returns to Login.
        val onRegister = remember(navController) { { navController.navigate(Route.Register.path) } }
        val onGuest = remember(navController) { { navController.navigate(Route.Guest.path) } }

        LoginScreen(
            onLoginSuccess = onLogin,
            onRegisterClick = onRegister,
            onGuestClick = onGuest,
            viewModel = authViewModel
        )
    }
}
