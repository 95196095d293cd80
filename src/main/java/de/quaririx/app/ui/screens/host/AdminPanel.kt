/*
 * Builds the host's admin bottom sheet for a live StreamSession: a six-tab panel where the
 * selected index picks one composable per tab, and each tab talks to the session's
 * MediasoupSignaling. Four tabs load their data from server calls in a LaunchedEffect keyed on the
 * signaling object. Server-backed edits change local state only after the acknowledgement passes
 * ok(). The restream tab instead watches its switch list through snapshotFlow and starts or stops
 * restreams as switches flip. Each tab keeps its state in remember, so leaving a tab discards it
 * and coming back reloads it. Small helpers draw the themed fields, switches, info rows, peer
 * buttons and ban rows.
 */
package de.quaririx.app.ui.screens.host

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.quaririx.app.streaming.MediasoupSignaling
import de.quaririx.app.streaming.PeerInfo
import de.quaririx.app.streaming.StreamSession
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import kotlinx.coroutines.launch
import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminPanel(
    session: StreamSession,
    onDismiss: () -> Unit,
) {
    // Survives recomposition of the sheet but not its removal, so reopening the panel starts again
    // on the first tab.
    var selectedTab by remember { mutableIntStateOf(0) }
    // The list order must match the when branches below: index 0 is Stream through index 5 for
    // Werbung, and adding a tab needs both places changed.
    val tabs = listOf(
        "Stream" to Icons.Default.Settings,
        "Zuschauer" to Icons.Default.People,
        "Chat" to Icons.Default.Chat,
        "Restream" to Icons.Default.CastConnected,
        "Security" to Icons.Default.Security,
        "Werbung" to Icons.Default.Campaign,
    )

    // The sheet only reports a dismiss request through onDismiss; whether it actually disappears
    // depends on the caller no longer composing AdminPanel.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = bwCard,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        dragHandle = { BottomSheetDefaults.DragHandle(color = bwText2) },
    ) {
        // Caps the sheet content at three quarters of the available height so the scrolling tab
        // contents below have a bounded area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.75f)
                .padding(horizontal = 16.dp),
        ) {
            Text(
                text = "Admin Panel",
                color = bwText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 12.dp),
            )

            // Scrollable tab row for 6 tabs
            ScrollableTabRow(
                selectedTabIndex = selectedTab,
                containerColor = Color.Transparent,
                contentColor = bwAccent,
                edgePadding = 0.dp,
                indicator = {},
            ) {
                // Destructures each label/icon pair; i is the index written to selectedTab on
                // click and compared against it for selection.
                tabs.forEachIndexed { i, (label, icon) ->
                    Tab(
                        selected = selectedTab == i,
                        onClick = { selectedTab = i },
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // No content description, because the label text beside the icon
                                // already names the tab.
                                Icon(
                                    imageVector = icon,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                )
                                Spacer(Modifier.width(4.dp))
                                Text(label, fontSize = 12.sp)
                            }
                        },
                        selectedContentColor = bwAccent,
                        unselectedContentColor = bwText2,
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Only the chosen tab is in composition, so switching tabs disposes the previous tab's
            // remembered state and cancels its LaunchedEffect and scope coroutines.
            when (selectedTab) {
                0 -> StreamTab(session)
                1 -> ViewerTab(session.signaling)
                2 -> ChatTab(session.signaling)
                3 -> RestreamTab(session.signaling)
                4 -> SecurityTab(session.signaling)
                5 -> AdsTab(session.signaling)
            }
        }
    }
}

/** Server acks: null (no answer) and {error} are failures; anything else succeeded. */
private fun JSONObject?.ok(): Boolean = this != null && !has("error")

/** A string field of an ack; absent or JSON null give "". */
private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

/**
 * Every field is held by remember inside this tab. Switching to another tab drops it from
 * composition, and coming back restarts from the session's values; guest mode and the invite
 * code come from the server.
 */
@Composable
private fun StreamTab(session: StreamSession) {
    // Everything below reads and writes through this one signaling instance; it is also the key of
    // the loading effect.
    val signaling = session.signaling
    val scope = rememberCoroutineScope()
    // Title, category and rating start from the session's current values; edits here only change
    // these local states.
    var title by remember { mutableStateOf(session.streamTitle) }
    var category by remember { mutableStateOf(session.streamCategory) }
    var rating by remember { mutableStateOf(session.broadcastRating) }
    // Starts off and is replaced by the server's value once getSecurityStatus answers
    // successfully.
    var guestMode by remember { mutableStateOf(false) }
    // "---" stays until the server's invite code arrives; it is an ordinary editable value.
    var inviteCode by remember { mutableStateOf("---") }
    var bio by remember { mutableStateOf("") }

    // Runs once per signaling instance; the two requests run one after the other, and either
    // failure simply leaves its field at the default.
    LaunchedEffect(signaling) {
        // optBoolean yields false when the status has no guestMode field.
        signaling.getSecurityStatus()?.takeIf { it.ok() }?.let { guestMode = it.optBoolean("guestMode") }
        // ifEmpty keeps the current value when the server's code is absent or empty, so the field
        // never goes blank from a bad answer.
        signaling.getInviteCode()?.takeIf { it.ok() }?.let { inviteCode = it.text("code").ifEmpty { inviteCode } }
    }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            AdminField("Stream-Titel", title, { title = it })
        }
        item {
            AdminField("Kategorie", category, { category = it })
        }
        item {
            AdminField("Altersfreigabe", rating, { rating = it })
        }
        item {
            // The switch is controlled: it flips only when guestMode changes, so a tap first sends
            // setGuestMode and the switch follows only after an ok acknowledgement; a refused or
            // unanswered request leaves it where it was.
            AdminToggle("Gastmodus", guestMode) { enabled ->
                scope.launch { if (signaling.setGuestMode(enabled).ok()) guestMode = enabled }
            }
        }
        item {
            AdminField("Einladungscode", inviteCode, { inviteCode = it })
        }
        item {
            AdminField("Bio", bio, { bio = it })
        }
        item {
            // An empty value draws only the label on the right-hand side of the info row.
            AdminInfoRow(label = "Push ueber Streaming Tab starten", value = "")
        }
    }
}

/**
 * The room's peers as the signalling keeps them (join answer, peer-joined, peer-left). The
 * empty-state message is shown whenever peers has no entries. Otherwise one PeerRow is shown
 * per entry.
 */
@Composable
private fun ViewerTab(signaling: MediasoupSignaling) {
    // Recomposes the tab each time the signalling publishes a new peers value, switching between
    // the empty message and the list.
    val peers by signaling.peers.collectAsState()

    if (peers.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("Keine Zuschauer", color = bwText2, fontSize = 14.sp)
        }
    } else {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each peer gets its own PeerRow with its own coroutine scope for the action buttons.
            items(peers) { peer ->
                PeerRow(peer = peer, signaling = signaling)
            }
        }
    }
}

@Composable
private fun PeerRow(peer: PeerInfo, signaling: MediasoupSignaling) {
    // Tied to this row's composition, so pending actions are cancelled if the row leaves the list.
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(bwSurface)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // Falls back to the username when the display name is blank or empty.
            Text(peer.displayName.ifBlank { peer.username }, color = bwText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = buildString {
                    // Flags are appended in a fixed order with trailing spaces; for example a
                    // moderator with a camera shows "MOD CAM ", and a peer with no flags shows an
                    // empty line.
                    if (peer.isMod) append("MOD ")
                    if (peer.hasCam) append("CAM ")
                    if (peer.isMuted) append("MUTED")
                },
                color = bwText2,
                fontSize = 11.sp,
            )
        }
        // Quick actions on the signalling server. A kicked or banned peer leaves the list through
        // the server's peer-left event. Mod has no signalling call and does nothing.
        PeerActionButton(Icons.Default.VolumeOff, "Mute") { scope.launch { signaling.mutePeer(peer.peerId) } }
        // Cam, Mute and Kick address the peer by peerId, while Ban below uses the username
        // instead.
        PeerActionButton(Icons.Default.Videocam, "Cam") { scope.launch { signaling.grantCam(peer.peerId) } }
        PeerActionButton(Icons.Default.Shield, "Mod") {}
        // The result of the ban call is not checked here; any change to the row comes from the
        // peers list.
        PeerActionButton(Icons.Default.Block, "Ban") { scope.launch { signaling.banUser(peer.username) } }
        PeerActionButton(Icons.Default.ExitToApp, "Kick") { scope.launch { signaling.kickPeer(peer.peerId) } }
    }
}

@Composable
private fun PeerActionButton(icon: androidx.compose.ui.graphics.vector.ImageVector, desc: String, onClick: () -> Unit) {
    // The button area is 32dp with an 18dp icon inside, keeping five actions on one row beside the
    // name column.
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        // desc serves as the accessibility description, since these buttons have no visible text.
        Icon(imageVector = icon, contentDescription = desc, modifier = Modifier.size(18.dp), tint = bwText2)
    }
}

// ── Chat ────────────────────────────────────────────────────

@Composable
private fun ChatTab(signaling: MediasoupSignaling) {
    // Coroutines for add and remove requests; they are cancelled when the tab leaves composition.
    val scope = rememberCoroutineScope()
    var newWord by remember { mutableStateOf("") }
    // A snapshot list so adds and removes redraw the LazyColumn without further state.
    val badwords = remember { mutableStateListOf<String>() }

    // The list is the server's: loaded here, and each change is applied once the server took it.
    LaunchedEffect(signaling) {
        // Any step failing (no answer, error, no badwords array) leaves the list as it is.
        signaling.getSecurityStatus()?.takeIf { it.ok() }?.optJSONArray("badwords")?.let { arr ->
            badwords.clear()
            // Clearing first makes the loaded list replace the contents instead of appending to
            // them; optString turns each array element into its string form.
            for (i in 0 until arr.length()) badwords.add(arr.optString(i))
        }
    }

    Column {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = newWord,
                onValueChange = { newWord = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Unerwuenschtes Wort hinzufuegen...", color = bwText2, fontSize = 12.sp) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = bwText,
                    unfocusedTextColor = bwText,
                    focusedContainerColor = bwSurface,
                    unfocusedContainerColor = bwSurface,
                    cursorColor = bwAccent,
                    focusedBorderColor = bwAccent,
                    unfocusedBorderColor = bwSurface,
                ),
            )
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = {
                    if (newWord.isNotBlank()) {
                        // The trimmed word is captured before launching, so typing while the
                        // request is pending does not change what was sent.
                        val word = newWord.trim()
                        scope.launch {
                            // The input is cleared only on success, so a refused word stays in the
                            // field for another try.
                            if (signaling.addBadword(word).ok()) {
                                // Guards against a second local entry when the server accepts a
                                // word the list already holds.
                                if (word !in badwords) badwords.add(word)
                                newWord = ""
                            }
                        }
                    }
                },
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
            ) {
                Text("Hinzufuegen")
            }
        }

        Spacer(Modifier.height(12.dp))

        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(badwords) { word ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(bwSurface)
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(word, color = bwText, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // The row is removed only after the server confirms; remove drops the first
                    // matching string, which with the duplicate check above is the only one.
                    TextButton(onClick = { scope.launch { if (signaling.removeBadword(word).ok()) badwords.remove(word) } }) {
                        Text("Entfernen", color = bwDanger, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

// ── Restream ────────────────────────────────────────────────

@Composable
private fun RestreamTab(signaling: MediasoupSignaling) {
    // A toggle replaces the element with a copy (RestreamTargetItem). mutableStateListOf
    // observes element replacement, not changes inside an element.
    val targets = remember {
        // Three fixed platforms; each name is used as the key into urls and running and,
        // lowercased, as the platform sent to the server.
        mutableStateListOf(
            RestreamTarget("Twitch", Icons.Default.Tv),
            RestreamTarget("YouTube", Icons.Default.PlayCircle),
            RestreamTarget("Kick", Icons.Default.Bolt),
        )
    }
    // Keyed on the remembered list, so the row renderer is built once and keeps writing into the
    // same targets list.
    val item = remember(targets) { RestreamTargetItem(targets) }
    // Per target name: the RTMP address (with stream key) typed in, and the address a running
    // restream was started with.
    val urls = remember { mutableStateMapOf<String, String>() }
    // A plain map, not snapshot state, because only the collector below reads or writes it and the
    // UI never draws from it.
    val running = remember { HashMap<String, String>() }

    // A switch turned on starts the restream on the server, turned off stops it. A start the
    // server refuses turns the switch back off.
    LaunchedEffect(targets) {
        // The flow emits a fresh copy of the list each time an element is replaced, and the whole
        // list is checked each time, so any number of switches can change between emissions.
        snapshotFlow { targets.toList() }.collect { list ->
            list.forEachIndexed { i, t ->
                val target = JSONObject().put("platform", t.name.lowercase())
                // Membership in running prevents a second start for a target already running while
                // later emissions repeat its active state.
                if (t.active && t.name !in running) {
                    // Reads the URL typed for this target at the moment the switch turns on; an
                    // untouched field sends an empty string.
                    val url = urls[t.name].orEmpty().trim()
                    // On refusal the element is replaced with an inactive copy; that write causes
                    // another emission in which the target is inactive and absent from running, so
                    // nothing more is sent.
                    if (signaling.startRestream(target.put("url", url)).ok()) running[t.name] = url
                    else targets[i] = t.copy(active = false)
                } else if (!t.active && t.name in running) {
                    // remove returns the address the restream was started with, so the stop uses
                    // that URL even if the field was edited since; the stop's result is not
                    // checked.
                    signaling.stopRestream(target.put("url", running.remove(t.name)))
                }
            }
        }
    }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows are addressed by index; RestreamTargetItem writes the switch back to targets[i].
        items(targets.size) { i ->
            val name = targets[i].name
            // Item is called with the row index inside the renderer's scope, which is how a switch
            // knows which element to replace.
            with(item) { Item(i) }
            Spacer(Modifier.height(4.dp))
            // A target with no typed URL shows an empty field; each keystroke writes urls[name].
            AdminField("RTMP-URL $name", urls[name].orEmpty(), { urls[name] = it })
        }
    }
}

// ── Security ────────────────────────────────────────────────

@Composable
private fun SecurityTab(signaling: MediasoupSignaling) {
    // Coroutines for ban and unban requests, cancelled when the tab is left.
    val scope = rememberCoroutineScope()
    var banInput by remember { mutableStateOf("") }
    // Single addresses and wider subnets are kept apart only for display; both go through the same
    // ban-subnet calls.
    val bannedIps = remember { mutableStateListOf<String>() }
    val bannedSubnets = remember { mutableStateListOf<String>() }

    // The bans are the server's (ban-subnet; a single address is a /32 subnet there).
    LaunchedEffect(signaling) {
        // Adds to the lists without clearing them first, relying on the effect running once per
        // signaling instance while the tab is shown.
        signaling.getSecurityStatus()?.takeIf { it.ok() }?.optJSONArray("bannedSubnets")?.let { arr ->
            for (i in 0 until arr.length()) {
                val s = arr.optString(i)
                if (s.endsWith("/32")) bannedIps.add(s.removeSuffix("/32")) else bannedSubnets.add(s)
            }
        }
    }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = banInput,
                    onValueChange = { banInput = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("IPv4 Adresse oder /24 Subnet...", color = bwText2, fontSize = 12.sp) },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = bwText,
                        unfocusedTextColor = bwText,
                        focusedContainerColor = bwSurface,
                        unfocusedContainerColor = bwSurface,
                        cursorColor = bwAccent,
                        focusedBorderColor = bwAccent,
                        unfocusedBorderColor = bwSurface,
                    ),
                )
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = {
                        if (banInput.isNotBlank()) {
                            // Trimmed and captured before launching so later typing does not alter
                            // the request.
                            val entry = banInput.trim()
                            scope.launch {
                                // A refused or unanswered ban leaves the lists and the input
                                // untouched.
                                if (!signaling.banSubnet(entry).ok()) return@launch
                                // After the server accepts the ban, any entry with a slash is
                                // listed as a subnet, and everything else as an address.
                                if (entry.contains("/")) {
                                    bannedSubnets.add(entry)
                                } else {
                                    bannedIps.add(entry)
                                }
                                banInput = ""
                            }
                        }
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = bwDanger),
                ) {
                    Text("Bannen")
                }
            }
        }

        // The heading and its rows appear only while the list has entries, so an empty category
        // leaves no empty heading.
        if (bannedIps.isNotEmpty()) {
            item { Text("Gebannte IPs", color = bwDanger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            items(bannedIps) { ip ->
                BanRow(ip) {
                    // Sends the address as shown, without the /32 suffix that loading removed, and
                    // drops it from the list only on an ok acknowledgement.
                    scope.launch { if (signaling.unbanSubnet(ip).ok()) bannedIps.remove(ip) }
                }
            }
        }

        if (bannedSubnets.isNotEmpty()) {
            item { Text("Gebannte Subnets", color = bwDanger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            items(bannedSubnets) { subnet ->
                BanRow(subnet) {
                    // Subnet entries are sent back exactly as listed.
                    scope.launch { if (signaling.unbanSubnet(subnet).ok()) bannedSubnets.remove(subnet) }
                }
            }
        }
    }
}

@Composable
private fun BanRow(value: String, onUnban: () -> Unit) {
    // Purely visual; unbanning is left to the onUnban callback, which decides when the entry
    // disappears.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bwSurface)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative icon; the text beside it carries the value.
        Icon(Icons.Default.Block, contentDescription = null, modifier = Modifier.size(16.dp), tint = bwDanger)
        Spacer(Modifier.width(8.dp))
        Text(value, color = bwText, fontSize = 13.sp, modifier = Modifier.weight(1f))
        // Taps call onUnban directly, with no confirmation step here.
        TextButton(onClick = onUnban) {
            Text("Entsperren", color = bwAccent, fontSize = 11.sp)
        }
    }
}

// ── Ads ─────────────────────────────────────────────────────

@Composable
private fun AdsTab(signaling: MediasoupSignaling) {
    // Runs the save requests; leaving the tab cancels a save in progress and its message state.
    val scope = rememberCoroutineScope()
    // The server's slots (get-ads-config), one AdSlot per slot id.
    val slots = remember { mutableStateListOf<AdSlot>() }
    // Three states: null before any save shows no message, then true or false from the latest
    // save.
    var saved by remember { mutableStateOf<Boolean?>(null) }

    // Loads once per signaling instance; no answer, an error or a missing slots object keeps the
    // current list.
    LaunchedEffect(signaling) {
        signaling.getAdsConfig()?.takeIf { it.ok() }?.optJSONObject("slots")?.let { o ->
            slots.clear()
            // Slots appear in the order the JSON object yields its keys.
            for (id in o.keys()) {
                // Entries that are not JSON objects are skipped.
                val c = o.optJSONObject(id) ?: continue
                // enabled defaults to false when absent, and the URLs to "" through text().
                slots.add(AdSlot(id, c.optBoolean("enabled"), c.text("imageUrl"), c.text("linkUrl")))
            }
        }
    }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each edit replaces slots[i] with a copy (adSlotItem); "Speichern" sends every slot.
        items(slots.size, itemContent = adSlotItem(slots))
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = {
                        scope.launch {
                            // Copies the list first so edits during the save do not change what is
                            // sent; all stops at the first refused update, so later slots are not
                            // sent and saved becomes false.
                            saved = slots.toList().all { slot ->
                                signaling.updateAd(
                                    slot.id,
                                    JSONObject()
                                        .put("enabled", slot.enabled)
                                        .put("imageUrl", slot.imageUrl)
                                        .put("linkUrl", slot.linkUrl)
                                ).ok()
                            }
                        }
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
                ) {
                    Text("Speichern")
                }
                Spacer(Modifier.width(12.dp))
                // Shows the outcome of the last save next to the button; a new save replaces the
                // message only when it completes.
                saved?.let {
                    Text(
                        if (it) "Gespeichert" else "Speichern fehlgeschlagen",
                        color = if (it) bwText2 else bwDanger,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

// ── Helpers ─────────────────────────────────────────────────

@Composable
private fun AdminField(label: String, value: String, onValueChange: (String) -> Unit, singleLine: Boolean = true) {
    // Label above the field; the field is controlled, so text changes appear only once the caller
    // stores the new value.
    Column {
        Text(label, color = bwText2, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(4.dp))
        // Every caller in this panel uses the single-line default.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = singleLine,
            shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = bwText,
                unfocusedTextColor = bwText,
                focusedContainerColor = bwSurface,
                unfocusedContainerColor = bwSurface,
                cursorColor = bwAccent,
                focusedBorderColor = bwAccent,
                unfocusedBorderColor = bwSurface,
            ),
        )
    }
}

/**
 * The switch shows checked exactly as given; onToggle receives the requested state, and callers
 * decide whether and when to apply it.
 */
@Composable
private fun AdminToggle(label: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(bwSurface)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes the remaining width, pushing the switch to the right edge.
        Text(label, color = bwText, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(
                checkedThumbColor = bwAccent,
                checkedTrackColor = bwAccent.copy(alpha = 0.3f),
                uncheckedThumbColor = bwText2,
                uncheckedTrackColor = bwSurface,
            ),
        )
    }
}

/**
 * A read-only row with a label on the left and an accent-coloured value on the right.
 */
@Composable
private fun AdminInfoRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(bwSurface)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the label all space left over after the value's text.
        Text(label, color = bwText2, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = bwAccent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
