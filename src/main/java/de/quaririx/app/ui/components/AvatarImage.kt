/*
 * Picks one of two paths: a null or blank URL draws the letter circle directly, otherwise Coil
 * loads the image and draws that same circle while loading or after an error.
 */
package de.quaririx.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwText

/**
 * Round avatar loaded from [url]. A gradient circle showing [fallbackChar]
 * is shown when there is no URL, while loading and on error.
 */
@Composable
fun AvatarImage(
    url: String?,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    fallbackChar: Char = 'W',
) {
    // Defined once so all three cases draw an identical circle, which sizes and clips itself.
    val fallback: @Composable () -> Unit = {
        Box(
            Modifier.size(size).clip(CircleShape).background(
                Brush.linearGradient(listOf(bwAccent, bwAccent.copy(alpha = 0.5f)))
            ),
            contentAlignment = Alignment.Center,
        ) {
            // The letter is half the circle's diameter, e.g. 48.dp gives 24.sp.
            Text(fallbackChar.toString(), color = bwText, fontSize = (size.value / 2).sp,
                fontWeight = FontWeight.Bold)
        }
    }
    // Whitespace-only URLs count as missing, so no load is attempted for them.
    if (url.isNullOrBlank()) {
        // The caller's modifier only wraps the circle here; it does not resize or clip it.
        Box(modifier) { fallback() }
    } else {
        // Crop fills the clipped circle without distorting non-square images.
        SubcomposeAsyncImage(
            model = url,
            contentDescription = null,
            modifier = modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop,
            loading = { fallback() },
            error = { fallback() },
        )
    }
}
