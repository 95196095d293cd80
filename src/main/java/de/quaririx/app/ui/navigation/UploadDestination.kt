/*
 * Shows the upload screen as a destination where both going back and finishing an upload pop the
 * back stack, returning to the previous screen.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.quaririx.app.ui.screens.upload.UploadScreen

@Composable
fun AnimatedContentScope.UploadDestination(
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    UploadScreen(
        onBack = { navController.popBackStack() },
        onUploadComplete = { navController.popBackStack() }
    )
}
