/*
 * Maps a CallState to the badge text and draws that text as a pill-shaped badge that can be
 * clicked and dragged. The caller gets the label from callLabel and passes it to CallIndicator.
 * The badge keeps only its own horizontal drag offset, which handleBannerDrag receives together
 * with a threshold of 200 and which the offset modifier reads.
 */
package de.quaririx.app.ui.screens.call

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.BwSuccess
import kotlin.math.roundToInt

/** Short text for the floating call badge. */
fun callLabel(state: CallState): String = when (state) {
    // The when is exhaustive over the sealed CallState, so adding a state fails to compile until
    // it gets a label here.
    CallState.OUTGOING -> "Anruf…"
    CallState.INCOMING -> "Eingehender Anruf"
    // ACTIVE and Accepted share the same text.
    CallState.ACTIVE, CallState.Accepted -> "Im Gespräch"
    CallState.Ended -> "Anruf beendet"
}

/**
 * Floating badge while a call runs and its full screen is hidden; a tap reopens the call screen.
 * It can be dragged sideways out of the way (handleBannerDrag).
 */
@Composable
fun CallIndicator(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Plain remember, so the offset starts again at 0 whenever the badge re-enters composition.
    val offsetX = remember { mutableFloatStateOf(0f) }
    // The lambda form of offset reads offsetX during placement, so dragging moves the badge
    // without recomposing it. Offset comes before clip and background, so the whole pill moves
    // together. RoundedCornerShape(50) means 50 percent, which gives fully round ends. Padding
    // comes after clickable, so the padded area is clickable too.
    Row(
        modifier = modifier
            .offset { IntOffset(offsetX.floatValue.roundToInt(), 0) }
            .pointerInput(Unit) { handleBannerDrag(dismissThreshold = 200f, offsetX = offsetX) }
            .clip(RoundedCornerShape(50))
            .background(BwSuccess)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description; the label text next to it
        // carries the meaning.
        Icon(Icons.Default.Call, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        Text(label, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
