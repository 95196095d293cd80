/*
 * Shows the notifications destination: the invoke operator, an extension on AnimatedContentScope,
 * renders NotificationsScreen and wires its back action to the shared NavHostController.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.notifications.NotificationsScreen

class NotificationsRoute(
    private val navController: NavHostController
) {
    /**
     * Neither the scope receiver nor backStackEntry is read, because the screen takes no
     * navigation arguments.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Back pops this entry and returns to whichever destination opened it; no result is passed
        // back.
        NotificationsScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
