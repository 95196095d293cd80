/*
 * Draws a clickable host-screen indicator for guest camera requests, picking its fill, icon, tint
 * and motion from a GuestCamState plus a request count. One infinite transition drives three float
 * animations, but only the one tied to the current state moves; the others run between equal
 * values and stay at 1. A red count badge appears only while requests are pending, and nothing is
 * emitted in the idle case.
 */
package de.quaririx.app.ui.screens.host

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.BwBackground
import de.quaririx.app.ui.theme.BwDanger
import de.quaririx.app.ui.theme.BwSuccess
import de.quaririx.app.ui.theme.BwText
import de.quaririx.app.ui.theme.BwWarning

/**
 * Guest Cam Button -- indicator on the host screen.
 *
 * States:
 * - [GuestCamState.NONE]: Transparent; not shown at all while there are no requests
 * - [GuestCamState.PENDING]: Warning color, pulsing, requests waiting
 * - [GuestCamState.ACTIVE]: Success color, guest cam active
 * - [GuestCamState.DENIED]: Flashing danger color, denial feedback
 */
@Composable
fun GuestCamButton(
    requestCount: Int,
    state: GuestCamState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both conditions must hold to skip drawing: NONE with a count of 3 still renders, with a
    // transparent fill and no badge, since the badge also needs PENDING.
    if (state == GuestCamState.NONE && requestCount == 0) return

    val infiniteTransition = rememberInfiniteTransition(label = "guestCamPulse")
    // In PENDING this swings 1 to 1.15 over 600 ms and back, a 1200 ms cycle; in any other state
    // target equals initial, so the value stays 1.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (state == GuestCamState.PENDING) 1.15f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )

    // Shares duration and easing with the scale, so fading to 0.6 opacity lines up with the
    // swelling; only the PENDING warning fill reads it.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (state == GuestCamState.PENDING) 0.6f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // A 200 ms fade to fully transparent and back (400 ms per flash), read only by the DENIED
    // danger fill; the icon tint is separate, so the icon stays visible.
    val deniedAlpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (state == GuestCamState.DENIED) 0f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(200),
            repeatMode = RepeatMode.Reverse
        ),
        label = "deniedFlash"
    )

    // Exhaustive over the four states, so adding a state forces a branch here.
    val bgColor = when (state) {
        GuestCamState.NONE -> Color.Transparent
        GuestCamState.PENDING -> BwWarning.copy(alpha = pulseAlpha)
        GuestCamState.ACTIVE -> BwSuccess
        GuestCamState.DENIED -> BwDanger.copy(alpha = deniedAlpha)
    }

    // NONE and PENDING fall to BwBackground, so the icon contrasts with the warning fill.
    val iconTint = when (state) {
        GuestCamState.ACTIVE -> BwText
        GuestCamState.DENIED -> BwText
        else -> BwBackground
    }

    // Scale comes first so the pulse enlarges the clipped, filled and clickable shape together; as
    // a drawing transform it leaves layout size unchanged. Padding last keeps the touch area
    // covering the padding.
    Box(
        modifier = modifier
            .scale(pulseScale)
            .clip(RoundedCornerShape(14.dp))
            .background(bgColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Only DENIED switches to the crossed-out camera.
            Icon(
                imageVector = if (state == GuestCamState.DENIED) Icons.Default.VideocamOff
                              else Icons.Default.Videocam,
                contentDescription = "Guest Cam",
                modifier = Modifier.size(20.dp),
                tint = iconTint
            )

            // Request count badge
            if (requestCount > 0 && state == GuestCamState.PENDING) {
                Spacer(Modifier.width(6.dp))
                // A fixed 20 dp circle holds at most two characters, which the label below keeps.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(BwDanger),
                    contentAlignment = Alignment.Center
                ) {
                    // Counts above 9 collapse to a label: 12 shows "9+", while 9 shows "9".
                    Text(
                        text = if (requestCount > 9) "9+" else requestCount.toString(),
                        color = BwText,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
