/*
 * Pairs a filter name with an optional color matrix for video.
 */
package de.quaririx.app.ui.screens.host

import androidx.compose.ui.graphics.ColorMatrix

data class VideoFilter(val name: String, val matrix: ColorMatrix?)
