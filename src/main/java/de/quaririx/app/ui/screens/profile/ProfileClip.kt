package de.quaririx.app.ui.screens.profile

import androidx.compose.ui.graphics.Color

/**
 * Private to this file; views is kept as ready-formatted text, not a count.
 */
private data class ProfileClip(val title: String, val views: String, val accent: Color)
