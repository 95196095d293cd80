/*
 * Shows the registration screen with the shared auth view model passed in. On success it opens
 * Main and trims the back stack; back simply pops.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.auth.AuthViewModel
import de.quaririx.app.ui.screens.auth.RegisterScreen

/**
 * Register.
 */
class RegisterRoute(private val navController: NavHostController, private val authViewModel: AuthViewModel) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        RegisterScreen(
            onRegistered = {
                navController.navigate(Route.Main.path) {
                    // If Login is on the back stack, it and every entry above it, this Register
                    // entry included, are removed before Main is pushed, so back from Main cannot
                    // return to either.
                    popUpTo(Route.Login.path) { inclusive = true }
                }
            },
            onBack = { navController.popBackStack() },
            authViewModel = authViewModel
        )
    }
}
