/*
 * Renders the three phases of a call in Compose. CallScreen picks one screen from the CallState
 * and passes the caller's callbacks down. Each screen keeps no state except its remembered
 * animations and interaction sources, so everything shown comes from the parameters. The incoming
 * screen shows staggered pulsing rings with decline and accept buttons. The outgoing screen
 * animates trailing dots with a cancel button, and the active screen formats the elapsed duration
 * and lays out mute, hang-up and speaker controls.
 */
package de.quaririx.app.ui.screens.call

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.BwBackground
import de.quaririx.app.ui.theme.BwSuccess
import de.quaririx.app.ui.theme.WbNeonBlue
import de.quaririx.app.ui.theme.WbTextSecondary
import de.quaririx.app.ui.theme.WbTextTertiary

/**
 * Full-screen call UI: shows the incoming, outgoing or active screen for the state. Name, type
 * and duration come from the call (ActiveCallState); a missing or ended call draws nothing.
 */
@Composable
fun CallScreen(
    state: CallState?,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onHangUp: () -> Unit,
    partnerName: String = "",
    callType: CallType = CallType.VOICE,
    duration: Long = 0L,
) {
    // ACTIVE and Accepted both lead to the active screen, and the single onHangUp callback also
    // serves as cancel on the outgoing screen. Ended and null compose nothing, so no screen stays
    // on display after the call.
    when (state) {
        CallState.INCOMING -> IncomingCallScreen(partnerName, callType, onAccept = onAccept, onDecline = onDecline)
        CallState.OUTGOING -> OutgoingCallScreen(partnerName, callType, onCancel = onHangUp)
        CallState.ACTIVE, CallState.Accepted -> ActiveCallScreen(partnerName, callType, duration, onHangup = onHangUp)
        CallState.Ended, null -> {}
    }
}

@Composable
fun IncomingCallScreen(
    callerName: String,
    callType: CallType = CallType.VOICE,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    // The tween delay counts as part of every repeat. The rings therefore cycle every 1000, 1250
    // and 1500 ms and only line up again every 15 s, with the outer two starting 250 and 500 ms
    // after the inner one.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val ringScale1 by infiniteTransition.animateFloat(1f, 1.35f, infiniteRepeatable(tween(1000), RepeatMode.Restart), label = "r1")
    val ringScale2 by infiniteTransition.animateFloat(1f, 1.55f, infiniteRepeatable(tween(1000, 250), RepeatMode.Restart), label = "r2")
    val ringScale3 by infiniteTransition.animateFloat(1f, 1.75f, infiniteRepeatable(tween(1000, 500), RepeatMode.Restart), label = "r3")

    // linearGradient with its default start and end runs diagonally from the top-left to the
    // bottom-right of the screen, through the three listed colors.
    Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(listOf(BwBackground, Color(0xFF0A1628), Color(0xFF050A14)))), contentAlignment = Alignment.Center) {
        // Background glow
        Box(modifier = Modifier.size(400.dp).background(Brush.radialGradient(listOf(WbNeonBlue.copy(0.1f), Color.Transparent))))

        // spacedBy(0.dp) adds no gap between children, so all vertical spacing comes from the
        // explicit Spacers.
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(0.dp)) {
            Spacer(Modifier.height(80.dp))
            Text(if (callType == CallType.VIDEO) "Eingehender Videoanruf" else "Eingehender Anruf", color = WbTextTertiary, fontSize = 14.sp, letterSpacing = 1.sp)
            Spacer(Modifier.height(24.dp))

            // Pulsing rings
            Box(contentAlignment = Alignment.Center) {
                // A Box draws its children in order, so the largest and faintest ring is drawn
                // first and the avatar last, on top. scale changes only drawing, not layout: at
                // its peak the 180 dp ring covers 180 × 1.75 = 315 dp while the Box still measures
                // 180 dp. The rings therefore spread over nearby text without moving it.
                Box(Modifier.size(180.dp).scale(ringScale3).background(WbNeonBlue.copy(0.06f), CircleShape))
                Box(Modifier.size(160.dp).scale(ringScale2).background(WbNeonBlue.copy(0.1f), CircleShape))
                Box(Modifier.size(140.dp).scale(ringScale1).background(WbNeonBlue.copy(0.14f), CircleShape))
                // Avatar
                Box(modifier = Modifier.size(110.dp).clip(CircleShape).background(Brush.radialGradient(listOf(WbNeonBlue.copy(0.45f), Color(0xFF0B1630)))).border(2.dp, WbNeonBlue.copy(0.65f), CircleShape), contentAlignment = Alignment.Center) {
                    // Only the first character is shown, uppercased; "anna" gives "A", and an
                    // empty name leaves the avatar blank. uppercase can lengthen a single
                    // character, for example "ß" becomes "SS".
                    Text(callerName.take(1).uppercase(), color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.ExtraBold)
                }
            }

            Spacer(Modifier.height(24.dp))
            Text(callerName, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text("QuariRix", color = WbTextTertiary, fontSize = 14.sp)

            // This weighted Spacer takes all height left in the Column, which pushes the button
            // row to the bottom of the screen.
            Spacer(Modifier.weight(1f))

            // Accept/Decline buttons
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 60.dp).padding(bottom = 80.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // With SpaceBetween inside the 60 dp side padding, decline sits at the left edge
                // and accept at the right.
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // remember keeps one interaction source per button across recompositions.
                    // Passing it with a null indication to clickable means taps show no ripple.
                    val s1 = remember { MutableInteractionSource() }
                    Box(modifier = Modifier.size(70.dp).clip(CircleShape).background(Color(0xFFFF3B30)).clickable(s1, null, onClick = onDecline), contentAlignment = Alignment.Center) { Icon(Icons.Default.CallEnd, null, Modifier.size(30.dp), tint = Color.White) }
                    Text("Ablehnen", color = WbTextSecondary, fontSize = 12.sp)
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    val s2 = remember { MutableInteractionSource() }
                    Box(modifier = Modifier.size(70.dp).clip(CircleShape).background(Color(0xFF34C759)).clickable(s2, null, onClick = onAccept), contentAlignment = Alignment.Center) {
                        // The accept icon follows the call type: a camera for VIDEO, a handset
                        // otherwise.
                        Icon(if (callType == CallType.VIDEO) Icons.Default.Videocam else Icons.Default.Call, null, Modifier.size(30.dp), tint = Color.White)
                    }
                    Text("Abnehmen", color = WbTextSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
fun OutgoingCallScreen(targetName: String, callType: CallType = CallType.VOICE, onCancel: () -> Unit) {
    val infiniteTransition = rememberInfiniteTransition(label = "dots")
    // dotPhase runs from 0 to 3 over 1500 ms and then restarts at 0. Reading it here recomposes
    // the screen on every animation frame.
    val dotPhase by infiniteTransition.animateFloat(0f, 3f, infiniteRepeatable(tween(1500)), label = "dp")
    // toInt truncates, so each dot count lasts about 500 ms. For example, 0.7 gives ".", 1.4 gives
    // ".." and 2.9 gives "...". The else branch also covers the single frame where the value
    // reaches 3.
    val dots = when (dotPhase.toInt()) { 0 -> "."; 1 -> ".."; else -> "..." }

    Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(listOf(BwBackground, Color(0xFF0A1628)))), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(0.dp)) {
            Spacer(Modifier.height(100.dp))
            // The dot string is appended directly, so the label grows and shrinks while staying
            // centered.
            Text("Anruf$dots", color = WbTextTertiary, fontSize = 16.sp, letterSpacing = 1.sp)
            Spacer(Modifier.height(32.dp))
            Box(modifier = Modifier.size(120.dp).clip(CircleShape).background(Brush.radialGradient(listOf(WbNeonBlue.copy(0.4f), Color(0xFF0B1630)))).border(2.dp, WbNeonBlue.copy(0.55f), CircleShape), contentAlignment = Alignment.Center) {
                Text(targetName.take(1).uppercase(), color = Color.White, fontSize = 48.sp, fontWeight = FontWeight.ExtraBold)
            }
            Spacer(Modifier.height(20.dp))
            Text(targetName, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(if (callType == CallType.VIDEO) "Videoanruf läuft" else "Warte auf Annahme...", color = WbTextTertiary, fontSize = 14.sp)
            Spacer(Modifier.weight(1f))
            // The bottom padding keeps the cancel button 100 dp above the screen edge, after the
            // weighted Spacer has pushed it down.
            Column(modifier = Modifier.padding(bottom = 100.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val cs = remember { MutableInteractionSource() }
                Box(modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFFF3B30)).clickable(cs, null, onClick = onCancel), contentAlignment = Alignment.Center) { Icon(Icons.Default.CallEnd, null, Modifier.size(32.dp), tint = Color.White) }
                Text("Auflegen", color = WbTextSecondary, fontSize = 13.sp)
            }
        }
    }
}

@Composable
fun ActiveCallScreen(
    partnerName: String,
    callType: CallType = CallType.VOICE,
    duration: Long = 0L,
    isMuted: Boolean = false,
    onMute: () -> Unit = {},
    onSpeaker: () -> Unit = {},
    onHangup: () -> Unit = {},
) {
    // duration is split into minutes and seconds by dividing by 60, so 125 gives "02:05". Hours
    // are not split out, so 3725 gives "62:05", and from 100 minutes on the minutes field widens
    // to three digits.
    val mins = duration / 60
    val secs = duration % 60
    val timeStr = "%02d:%02d".format(mins, secs)

    Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(listOf(BwBackground, Color(0xFF0D1628)))), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            Spacer(Modifier.height(100.dp))
            // Partner avatar
            Box(modifier = Modifier.size(120.dp).clip(CircleShape).background(Brush.radialGradient(listOf(WbNeonBlue.copy(0.4f), Color(0xFF0B1630)))).border(2.dp, WbNeonBlue.copy(0.55f), CircleShape), contentAlignment = Alignment.Center) {
                Text(partnerName.take(1).uppercase(), color = Color.White, fontSize = 48.sp, fontWeight = FontWeight.ExtraBold)
            }
            Spacer(Modifier.height(20.dp))
            Text(partnerName, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(timeStr, color = BwSuccess, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)

            Spacer(Modifier.weight(1f))

            // Control buttons
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp).padding(bottom = 100.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                // Both the icon and its tint switch on isMuted. When muted, the tint uses the same
                // color literal as the hang-up button.
                CallControlButton(if (isMuted) Icons.Default.MicOff else Icons.Default.Mic, "Mikrofon", if (isMuted) Color(0xFFFF3B30) else Color.White, onMute)
                // Hangup - center large
                val hs = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFFF3B30)).clickable(hs, null, onClick = onHangup),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.CallEnd, null, tint = Color.White, modifier = Modifier.size(32.dp)) }
                // The speaker control always uses a white tint because this screen takes no
                // speaker state to reflect.
                CallControlButton(Icons.Default.VolumeUp, "Lautsprecher", Color.White, onSpeaker)
            }
        }
    }
}

@Composable
private fun CallControlButton(icon: ImageVector, label: String, tint: Color, onClick: () -> Unit) {
    // The round 60 dp button has a faint white fill so that the tint passed in decides how the
    // icon stands out. Its label sits 6 dp below, and, as with the other buttons, the remembered
    // interaction source and null indication mean taps show no ripple.
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        val s = remember { MutableInteractionSource() }
        Box(modifier = Modifier.size(60.dp).clip(CircleShape).background(Color.White.copy(0.12f)).clickable(s, null, onClick = onClick), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(26.dp), tint = tint)
        }
        Text(label, color = WbTextSecondary, fontSize = 11.sp)
    }
}
