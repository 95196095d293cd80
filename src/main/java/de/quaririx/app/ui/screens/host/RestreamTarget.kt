/*
 * Immutable-style record for one restream destination, toggled by its active flag.
 */
package de.quaririx.app.ui.screens.host

import androidx.compose.ui.graphics.vector.ImageVector

data class RestreamTarget(val name: String, val icon: ImageVector, var active: Boolean = false)
