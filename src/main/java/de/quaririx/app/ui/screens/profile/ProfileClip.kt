package de.quaririx.app.ui.screens.profile

import androidx.compose.ui.graphics.Color

/**
 * Sample clip of the profile feed (ProfileFeedScreen); views is kept as ready-formatted text, not
 * a count.
 */
internal data class ProfileClip(val title: String, val views: String, val accent: Color)
