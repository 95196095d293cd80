/*
 * Holds one tab's route, label, and its unselected and selected icons.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class TabItem(
    val route:        String,
    val label:        String,
    val icon:         ImageVector,
    val iconSelected: ImageVector
)
