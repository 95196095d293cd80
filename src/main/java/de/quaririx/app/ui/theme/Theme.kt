/*
 * Maps the palette onto a Material 3 dark color scheme and supplies it through WaveBluTheme, so
 * Material components inside that composable pick up these colors. Spacing holds two shared dp
 * steps.
 */
package de.quaririx.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Roles not listed keep darkColorScheme's defaults.
 */
private val WaveBluColors = darkColorScheme(
    primary = bwAccent,
    onPrimary = bwBackground,
    secondary = bwRunen,
    onSecondary = bwText,
    background = bwBackground,
    onBackground = bwText,
    surface = bwSurface,
    onSurface = bwText,
    surfaceVariant = bwCard,
    onSurfaceVariant = bwText2,
    outline = bwMuted,
    error = bwDanger,
    onError = Color.White,
)

@Composable
fun WaveBluTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = WaveBluColors, content = content)
}

/** Spacing steps. */
object Spacing {
    val sm = 8.dp
    val lg = 16.dp
}
