/*
 * The host's live control screen, built around one StreamSession and its signalling object.
 * Session and signalling state flows are collected directly: stream state, duration, counts, mic
 * and camera, poll, goal, gifts and ranking. Chat messages and guest cam and voice requests arrive
 * as event streams and are gathered into screen-local lists. The host's choices go back as session
 * calls (mic, camera) or signalling emits (chat, poll, goal, thanks, guest answers). Sheets and
 * dialogs are shown through local boolean flags, and a status overlay covers the screen while the
 * stream starts and after it fails.
 */
package de.quaririx.app.ui.screens.host

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.quaririx.app.streaming.ChatMessage
import de.quaririx.app.streaming.GoalState
import de.quaririx.app.streaming.GuestCamRequest
import de.quaririx.app.streaming.GuestVoiceRequest
import de.quaririx.app.streaming.PollState
import de.quaririx.app.streaming.StreamSession
import de.quaririx.app.streaming.StreamSession.StreamState
import de.quaririx.app.ui.components.CategoryIcon
import de.quaririx.app.ui.components.LiveBadge
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwGold
import de.quaririx.app.ui.theme.bwSuccess
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import de.quaririx.app.ui.viewmodel.EffectSystemViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Host stream: the broadcaster's own view of the stream [session]. Shows the stream's state and
 * duration, viewers, likes, chat, gifts and top supporters, the poll and the goal, and guest
 * cam/voice requests; the host toggles mic and camera, starts polls and goals, answers requests,
 * applies effects and opens the admin panel. The close button and the system back call [onLeave], which ends the
 * stream. [onNavigateToHostStream] is not used on this screen itself.
 */
@Composable
fun HostStreamScreen(
    session: StreamSession,
    onLeave: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onNavigateToHostStream: () -> Unit,
) {
    // The LaunchedEffects below key on this object, so a new signalling instance restarts their
    // collection. The remembered lists are not keyed and keep what they already hold.
    val signaling = session.signaling
    val scope = rememberCoroutineScope()

    val state by session.state.collectAsState()
    val error by session.error.collectAsState()
    val duration by session.streamDuration.collectAsState()
    val viewerCount by session.viewerCount.collectAsState()
    val likes by session.likes.collectAsState()
    val isMicMuted by session.isMicMuted.collectAsState()
    val isCamOff by session.isCamOff.collectAsState()
    val poll by signaling.currentPoll.collectAsState()
    val goal by signaling.currentGoal.collectAsState()
    val lastGifter by signaling.lastGifter.collectAsState()
    val top3 by signaling.contributionTop3.collectAsState()
    // viewModel() scopes the effect system to the nearest ViewModelStoreOwner, so applied effects
    // outlive this composition as long as that owner lives. The same instance feeds both the
    // preview label and the effects sheet.
    val effectSystem: EffectSystemViewModel = viewModel()
    val appliedEffects by effectSystem.runtimeEngine.appliedEffects.collectAsState()

    // Chat and requests arrive as events; the screen keeps what came while it is shown.
    val chat = remember { mutableStateListOf<ChatMessage>() }
    val camRequests = remember { mutableStateListOf<GuestCamRequest>() }
    val voiceRequests = remember { mutableStateListOf<GuestVoiceRequest>() }
    // Tracks only the host's own decisions. Whether requests are waiting is worked out separately
    // in camButtonState.
    var guestCamState by remember { mutableStateOf(GuestCamState.NONE) }
    var activeGuest by remember { mutableStateOf<GuestCamRequest?>(null) }
    // Holds the last gifter thanked, so the thanks button stays hidden for that name until a
    // different gifter appears.
    var thankedGifter by remember { mutableStateOf<String?>(null) }

    var showAdmin by remember { mutableStateOf(false) }
    var showEffects by remember { mutableStateOf(false) }
    var showRequests by remember { mutableStateOf(false) }
    var showPollDialog by remember { mutableStateOf(false) }
    var showGoalDialog by remember { mutableStateOf(false) }

    LaunchedEffect(signaling) {
        signaling.chatMessages.collect { m ->
            chat.add(m)
            // Keeps only the newest 100 messages by dropping the oldest after each add past that
            // limit.
            if (chat.size > 100) chat.removeAt(0)
        }
    }
    LaunchedEffect(signaling) {
        // A second request from a peer that already has one open is ignored. The peer can ask
        // again once a grant or denial removes the request.
        signaling.guestCamRequests.collect { r -> if (camRequests.none { it.peerId == r.peerId }) camRequests.add(r) }
    }
    LaunchedEffect(signaling) {
        // Voice requests are deduplicated by peerId in the same way.
        signaling.guestVoiceRequests.collect { r -> if (voiceRequests.none { it.peerId == r.peerId }) voiceRequests.add(r) }
    }
    // A denial flashes briefly, then the indicator shows the open requests again.
    LaunchedEffect(guestCamState) {
        // Restarts whenever the state changes, so the 1.6 s reset only runs after a denial. A new
        // state set during the delay cancels the pending reset.
        if (guestCamState == GuestCamState.DENIED) {
            delay(1600)
            // If a waiting request was denied while a guest is admitted, the indicator returns to
            // ACTIVE. Ending the active guest clears activeGuest first, so the indicator drops to
            // NONE.
            guestCamState = if (activeGuest != null) GuestCamState.ACTIVE else GuestCamState.NONE
        }
    }

    BackHandler(onBack = onLeave)

    // PENDING is never stored; it is derived here when no other state is shown and any cam or
    // voice request waits. For example, NONE with one voice request gives PENDING. ACTIVE and
    // DENIED take priority over waiting requests.
    val camButtonState =
        if (guestCamState == GuestCamState.NONE && (camRequests.isNotEmpty() || voiceRequests.isNotEmpty())) GuestCamState.PENDING
        else guestCamState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(bwSurface, bwBackground)))
    ) {
        // The camera picture is the media engine's; here the preview area only tells its state.
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the camera state and the names of applied effects show here; this screen draws
            // no video.
            Icon(
                if (isCamOff) Icons.Default.VideocamOff else Icons.Default.Videocam,
                contentDescription = null,
                tint = bwText2.copy(alpha = 0.3f),
                modifier = Modifier.size(72.dp)
            )
            Text(if (isCamOff) "Kamera aus" else "Kamera an", color = bwText2.copy(alpha = 0.5f), fontSize = 13.sp)
            if (appliedEffects.isNotEmpty()) {
                Text("✨ " + appliedEffects.joinToString { it.manifest.name }, color = bwText2, fontSize = 13.sp)
            }
        }

        Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            TopBar(
                state = state,
                title = session.streamTitle,
                category = session.streamCategory,
                duration = duration,
                viewerCount = viewerCount,
                likes = likes,
                onEffects = { showEffects = true },
                onLeave = onLeave
            )

            Spacer(Modifier.height(8.dp))
            // Each card shows only while the signalling flow holds a goal or poll. The card's
            // button asks the server to clear or end it rather than hiding it locally.
            goal?.let { GoalCard(it) { signaling.emitClearGoal() } }
            poll?.let { PollCard(it) { signaling.emitEndPoll() } }

            lastGifter?.let { gifter ->
                Row(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(bwCard.copy(alpha = 0.85f))
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("🎁 $gifter hat ein Geschenk gesendet", color = bwGold, fontSize = 13.sp)
                    // The button is hidden once this gifter has been thanked, and tapping it both
                    // emits the thanks and records the name.
                    if (thankedGifter != gifter) {
                        TextButton(onClick = { signaling.emitGiftThanks(gifter); thankedGifter = gifter }) {
                            Text("Danke sagen", color = bwAccent, fontSize = 12.sp)
                        }
                    }
                }
            }
            if (top3.isNotEmpty()) {
                // A rank without a medal shows "#rank"; for example, an empty medal with rank 4
                // and count 12 gives "#4 name (12)".
                Text(
                    top3.joinToString("   ") { "${it.medal.ifEmpty { "#${it.rank}" }} ${it.username} (${it.count})" },
                    color = bwText2,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }

            // Pushes the chat and the controls to the bottom of the screen.
            Spacer(Modifier.weight(1f))

            ChatList(chat)
            // The host's message goes straight to signalling and is not added to the local list,
            // which is filled only from chatMessages.
            ChatInput { signaling.sendChatMessage(it) }

            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Mic and camera buttons turn to the danger colour when off, because active is
                // false then. Their descriptions name the action a tap performs.
                ControlButton(
                    if (isMicMuted) Icons.Default.MicOff else Icons.Default.Mic,
                    if (isMicMuted) "Mikrofon an" else "Mikrofon aus",
                    active = !isMicMuted
                ) { session.toggleMic() }
                ControlButton(
                    if (isCamOff) Icons.Default.VideocamOff else Icons.Default.Videocam,
                    if (isCamOff) "Kamera an" else "Kamera aus",
                    active = !isCamOff
                ) { session.toggleCamera() }
                ControlButton(Icons.Default.Cameraswitch, "Kamera wechseln") { session.switchCamera() }
                ControlButton(Icons.Default.BarChart, "Umfrage") { showPollDialog = true }
                ControlButton(Icons.Default.Flag, "Ziel") { showGoalDialog = true }
                // The badge counts cam and voice requests together; for example, 2 cam plus 1
                // voice shows 3.
                GuestCamButton(
                    requestCount = camRequests.size + voiceRequests.size,
                    state = camButtonState,
                    onClick = { showRequests = true }
                )
                ControlButton(Icons.Default.AdminPanelSettings, "Admin Panel") { showAdmin = true }
            }
        }

        // The overlay is drawn last inside the Box, so it sits above the content. LIVE and ENDED
        // show no overlay.
        when (state) {
            StreamState.IDLE, StreamState.CONNECTING -> StatusOverlay {
                CircularProgressIndicator(color = bwAccent)
                Spacer(Modifier.height(12.dp))
                Text("Stream wird gestartet…", color = bwText, fontSize = 15.sp)
                Spacer(Modifier.height(16.dp))
                // Cancelling during start-up takes the same onLeave path as the close button.
                TextButton(onClick = onLeave) { Text("Abbrechen", color = bwText2) }
            }
            StreamState.ERROR -> StatusOverlay {
                Text("Stream konnte nicht gestartet werden", color = bwDanger, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                error?.let { Text(it, color = bwText2, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp)) }
                Spacer(Modifier.height(16.dp))
                Button(onClick = onLeave, colors = ButtonDefaults.buttonColors(containerColor = bwAccent)) {
                    Text("Zurück")
                }
            }
            else -> {}
        }
    }

    // The sheets and dialogs sit outside the Box and appear only while their local flag is set.
    if (showAdmin) {
        AdminPanel(session = session, onDismiss = { showAdmin = false })
    }

    // Passes the screen's own effectSystem instance, so the sheet and the preview label read the
    // same applied list.
    if (showEffects) {
        EffectsSheet(viewModel = effectSystem, onDismiss = { showEffects = false })
    }

    if (showRequests) {
        GuestRequestsSheet(
            camRequests = camRequests,
            voiceRequests = voiceRequests,
            activeGuest = activeGuest,
            onGrantCam = { r ->
                scope.launch {
                    // The request is removed whether or not the grant succeeded, and only an
                    // acknowledged grant makes the peer the active guest. A new grant replaces any
                    // earlier activeGuest.
                    if (signaling.grantCam(r.peerId).ok()) {
                        activeGuest = r
                        guestCamState = GuestCamState.ACTIVE
                    }
                    camRequests.remove(r)
                }
            },
            onDenyCam = { r ->
                scope.launch {
                    // Also reached from the sheet's "Beenden" row for the active guest. The
                    // denial's answer is not checked, and the indicator flashes DENIED either way.
                    signaling.denyCam(r.peerId)
                    camRequests.remove(r)
                    if (activeGuest?.peerId == r.peerId) activeGuest = null
                    guestCamState = GuestCamState.DENIED
                }
            },
            onGrantVoice = { r ->
                scope.launch {
                    // The voice grant's answer is not checked, and the request leaves the list
                    // regardless.
                    signaling.grantVoice(r.peerId)
                    voiceRequests.remove(r)
                }
            },
            onDenyVoice = { r -> voiceRequests.remove(r) },
            onDismiss = { showRequests = false }
        )
    }

    // The dialog closes right after the emit. The PollCard appears only once currentPoll holds a
    // poll.
    if (showPollDialog) {
        PollDialog(
            onCreate = { question, options ->
                signaling.emitCreatePoll(question, options)
                showPollDialog = false
            },
            onDismiss = { showPollDialog = false }
        )
    }

    if (showGoalDialog) {
        GoalDialog(
            onSet = { text, amount ->
                signaling.emitSetGoal(text, amount)
                showGoalDialog = false
            },
            onDismiss = { showGoalDialog = false }
        )
    }
}

/** Server acks: null (no answer) and {error} are failures. */
private fun org.json.JSONObject?.ok(): Boolean = this != null && !has("error")

/**
 * Hours appear only from one hour on; for example, 125 s gives "02:05" and 3725 s gives "1:02:05".
 */
private fun formatDuration(seconds: Long): String {
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

@Composable
private fun TopBar(
    state: StreamState,
    title: String,
    category: String,
    duration: Long,
    viewerCount: Int,
    likes: Int,
    onEffects: () -> Unit,
    onLeave: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        // Any state other than LIVE, ENDED or ERROR, such as IDLE or CONNECTING, reads as
        // connecting.
        if (state == StreamState.LIVE) LiveBadge()
        else Text(
            when (state) {
                StreamState.ENDED -> "BEENDET"
                StreamState.ERROR -> "FEHLER"
                else -> "VERBINDE…"
            },
            color = bwText2, fontSize = 11.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(8.dp))
        Text(formatDuration(duration), color = bwText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(10.dp))
        Text("👁 $viewerCount", color = bwText, fontSize = 13.sp)
        Spacer(Modifier.width(10.dp))
        Text("❤ $likes", color = bwText, fontSize = 13.sp)
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onEffects) {
            Icon(Icons.Default.AutoAwesome, contentDescription = "Effekte", tint = bwText)
        }
        IconButton(onClick = onLeave) {
            Icon(Icons.Default.Close, contentDescription = "Stream beenden", tint = bwText)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        CategoryIcon(category)
        Spacer(Modifier.width(4.dp))
        // Long titles are cut to one line with an ellipsis.
        Text(title, color = bwText, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun GoalCard(goal: GoalState, onClear: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bwCard.copy(alpha = 0.85f))
            .padding(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🎯 ${goal.text}", color = bwText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text("${goal.currentAmount} / ${goal.targetAmount} ${goal.currency}", color = bwText2, fontSize = 12.sp)
            TextButton(onClick = onClear) { Text("Entfernen", color = bwDanger, fontSize = 11.sp) }
        }
        // Progress is current over target, clamped to 0..1; for example, 150 of 100 shows a full
        // bar. A target of 0 or less shows an empty bar instead of dividing by zero.
        LinearProgressIndicator(
            progress = { if (goal.targetAmount > 0) (goal.currentAmount.toFloat() / goal.targetAmount).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth(),
            color = bwSuccess,
            trackColor = bwSurface,
        )
    }
}

@Composable
private fun PollCard(poll: PollState, onEnd: () -> Unit) {
    // Sum of all votes, used as the base for each option's share.
    val total = poll.options.sumOf { it.votes }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bwCard.copy(alpha = 0.85f))
            .padding(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("📊 ${poll.question}", color = bwText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // An ended poll stays on screen, labelled "beendet", until currentPoll becomes null.
            if (poll.active) TextButton(onClick = onEnd) { Text("Beenden", color = bwDanger, fontSize = 11.sp) }
            else Text("beendet", color = bwText2, fontSize = 11.sp)
        }
        poll.options.forEach { o ->
            val pct = if (total > 0) o.votes * 100 / total else 0
            Text("${o.text}: ${o.votes} ($pct %)", color = bwText2, fontSize = 12.sp)
        }
    }
}

@Composable
private fun ChatList(chat: List<ChatMessage>) {
    val listState = rememberLazyListState()
    // Scrolls to the newest entry each time the list size changes.
    LaunchedEffect(chat.size) {
        if (chat.isNotEmpty()) listState.animateScrollToItem(chat.size - 1)
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        items(chat) { m ->
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.Black.copy(alpha = 0.35f))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // Falls back to the username when the display name is blank.
                Text(m.displayName.ifBlank { m.username }, color = bwAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.width(6.dp))
                Text(m.message, color = bwText, fontSize = 13.sp)
            }
        }
    }
}

@Composable
private fun ChatInput(onSend: (String) -> Unit) {
    // The draft lives only in this composable and is lost when it leaves composition.
    var text by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Nachricht an den Chat…", color = bwText2, fontSize = 13.sp) },
            singleLine = true,
            shape = RoundedCornerShape(20.dp),
            colors = fieldColors(),
        )
        // Blank input is ignored. Text is trimmed before sending, and the field is cleared only
        // after a send.
        IconButton(onClick = {
            if (text.isNotBlank()) {
                onSend(text.trim())
                text = ""
            }
        }) {
            Icon(Icons.Default.Send, contentDescription = "Senden", tint = bwAccent)
        }
    }
}

@Composable
private fun ControlButton(icon: ImageVector, desc: String, active: Boolean = true, onClick: () -> Unit) {
    // Clipped to a circle and coloured with the danger colour when active is false. One-shot
    // actions leave active at its default of true.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(if (active) bwCard else bwDanger.copy(alpha = 0.8f))
    ) {
        Icon(icon, contentDescription = desc, tint = bwText, modifier = Modifier.size(22.dp))
    }
}

@Composable
private fun StatusOverlay(content: @Composable () -> Unit) {
    // Covers the whole Box with a mostly opaque background and centres the given content in a
    // column.
    Box(
        modifier = Modifier.fillMaxSize().background(bwBackground.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(24.dp)) {
            content()
        }
    }
}

@Composable
private fun GuestRequestsSheet(
    camRequests: List<GuestCamRequest>,
    voiceRequests: List<GuestVoiceRequest>,
    activeGuest: GuestCamRequest?,
    onGrantCam: (GuestCamRequest) -> Unit,
    onDenyCam: (GuestCamRequest) -> Unit,
    onGrantVoice: (GuestVoiceRequest) -> Unit,
    onDenyVoice: (GuestVoiceRequest) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = bwCard,
        dragHandle = { BottomSheetDefaults.DragHandle(color = bwText2) },
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Text("Gast-Anfragen", color = bwText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // The active guest is listed first with only an end button, since passing no grant
            // label leaves out the grant button.
            activeGuest?.let { g ->
                RequestRow("📹 ${g.username} ist mit Kamera dabei", "Beenden", null, { onDenyCam(g) }, {})
            }
            // The empty text depends only on open requests, so it can appear beneath the active
            // guest's row.
            if (camRequests.isEmpty() && voiceRequests.isEmpty()) {
                Text("Keine offenen Anfragen", color = bwText2, fontSize = 14.sp)
            }
            camRequests.forEach { r ->
                RequestRow("📹 ${r.username} möchte die Kamera einschalten", "Ablehnen", "Annehmen", { onDenyCam(r) }, { onGrantCam(r) })
            }
            voiceRequests.forEach { r ->
                RequestRow("🎙 ${r.username} möchte sprechen", "Ablehnen", "Annehmen", { onDenyVoice(r) }, { onGrantVoice(r) })
            }
        }
    }
}

@Composable
private fun RequestRow(text: String, denyLabel: String, grantLabel: String?, onDeny: () -> Unit, onGrant: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bwSurface)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, color = bwText, fontSize = 13.sp, modifier = Modifier.weight(1f))
        TextButton(onClick = onDeny) { Text(denyLabel, color = bwDanger, fontSize = 12.sp) }
        // Without a grant label, only the deny button shows.
        grantLabel?.let { TextButton(onClick = onGrant) { Text(it, color = bwSuccess, fontSize = 12.sp) } }
    }
}

@Composable
private fun PollDialog(onCreate: (String, List<String>) -> Unit, onDismiss: () -> Unit) {
    var question by remember { mutableStateOf("") }
    // Four fixed answer slots; empty ones are dropped when the poll is created.
    val options = remember { mutableStateListOf("", "", "", "") }
    // Recomputed on every recomposition, so the start button follows the fields as the host types.
    // It needs a non-blank question and at least two non-empty answers; for example, answers "Ja",
    // "", " " and "Nein" give ["Ja", "Nein"].
    val filled = options.map { it.trim() }.filter { it.isNotEmpty() }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = bwCard,
        title = { Text("Umfrage starten", color = bwText) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                DialogField("Frage", question) { question = it }
                options.indices.forEach { i ->
                    DialogField("Antwort ${i + 1}", options[i]) { options[i] = it }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onCreate(question.trim(), filled) },
                enabled = question.isNotBlank() && filled.size >= 2
            ) { Text("Starten", color = bwAccent) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Abbrechen", color = bwText2) } }
    )
}

@Composable
private fun GoalDialog(onSet: (String, Long) -> Unit, onDismiss: () -> Unit) {
    var text by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    // toLongOrNull is null for an empty field and for digit strings too large for a Long, and
    // either case keeps the button disabled.
    val target = amount.trim().toLongOrNull()
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = bwCard,
        title = { Text("Ziel setzen", color = bwText) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                DialogField("Ziel", text) { text = it }
                // Non-digit characters are stripped as the host types, so a minus sign or decimal
                // point never enters the amount.
                DialogField("Betrag (Credits)", amount) { amount = it.filter(Char::isDigit) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSet(text.trim(), target ?: 0L) },
                enabled = text.isNotBlank() && target != null && target > 0
            ) { Text("Setzen", color = bwAccent) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Abbrechen", color = bwText2) } }
    )
}

@Composable
private fun DialogField(label: String, value: String, onValueChange: (String) -> Unit) {
    // Shared single-line field for both dialogs, with the label drawn inside the outline.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label, fontSize = 12.sp) },
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = fieldColors(),
    )
}

/**
 * One colour set for every text field on this screen, so the chat input and the dialog fields look
 * alike.
 */
@Composable
private fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = bwText,
    unfocusedTextColor = bwText,
    focusedContainerColor = bwSurface,
    unfocusedContainerColor = bwSurface,
    cursorColor = bwAccent,
    focusedBorderColor = bwAccent,
    unfocusedBorderColor = bwSurface,
    focusedLabelColor = bwAccent,
    unfocusedLabelColor = bwText2,
)
