/*
 * Shared Compose building blocks in the app's bw theme colours: a full-screen gradient box, a
 * filter chip, a clip tile and a verified badge. Each takes plain values and callbacks and keeps
 * no state, so callers own selection and clicks.
 */
package de.quaririx.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/** Full-size screen background: a dark vertical gradient. */
@Composable
fun WBBackground(content: @Composable BoxScope.() -> Unit) {
    // The gradient runs from bwSurface at the top to bwBackground at the bottom; content runs in
    // the box's scope, so children can use BoxScope alignment.
    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(bwSurface, bwBackground))),
        content = content,
    )
}

/**
 * Selection belongs to the caller: the chip only reports taps through onClick and shows the accent
 * container with a background-coloured label while selected is true.
 */
@Composable
fun WBFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, fontSize = 13.sp) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = bwCard,
            labelColor = bwText2,
            selectedContainerColor = bwAccent,
            selectedLabelColor = bwBackground,
        ),
    )
}

/** A clip tile: gradient in the clip's accent colour, play icon, title, tag and views. */
@Composable
fun WBClipCard(title: String, tag: String, views: String, accentColor: Color, modifier: Modifier = Modifier) {
    // clip comes before background, so the card colour follows the rounded corners.
    Column(modifier.clip(RoundedCornerShape(16.dp)).background(bwCard)) {
        // aspectRatio(0.8f) makes the height width / 0.8, so a tile 160 dp wide has a 200 dp
        // preview; the accent at 80% alpha fades into the card colour.
        Box(
            Modifier.fillMaxWidth().aspectRatio(0.8f)
                .background(Brush.verticalGradient(listOf(accentColor.copy(alpha = 0.8f), bwCard))),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription makes accessibility services skip this decorative icon.
            Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
        }
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The title stays on one line; longer titles end in an ellipsis.
            Text(title, color = bwText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            // An empty tag draws no Text at all, so no blank row is left.
            if (tag.isNotEmpty()) Text(tag, color = accentColor, fontSize = 11.sp)
            Text(views, color = bwText2, fontSize = 11.sp)
        }
    }
}

/** Verified tick; its description names the kind of verification. */
@Composable
fun VerifiedBadge(verifiedType: String?) {
    Icon(
        Icons.Filled.Verified,
        contentDescription = "verifiziert" + (verifiedType?.let { " ($it)" } ?: ""),
        tint = bwAccent,
        modifier = Modifier.size(18.dp),
    )
}
