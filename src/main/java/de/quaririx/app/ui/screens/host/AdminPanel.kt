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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.quaririx.app.streaming.PeerInfo
import de.quaririx.app.streaming.StreamSession
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminPanel(
    signaling: StreamSession,
    onDismiss: () -> Unit,
) {
    // Starts on the first tab. The selection lives only while the sheet is composed, so reopening
    // the panel returns to the first tab.
    var selectedTab by remember { mutableIntStateOf(0) }
    // List order defines each tab's index, which both the selection highlight and the content
    // switch below rely on.
    val tabs = listOf(
        "Stream" to Icons.Default.Settings,
        "Zuschauer" to Icons.Default.People,
        "Chat" to Icons.Default.Chat,
        "Restream" to Icons.Default.CastConnected,
        "Security" to Icons.Default.Security,
        "Werbung" to Icons.Default.Campaign,
    )

    // Swiping the sheet down or tapping outside only calls onDismiss. The caller has to stop
    // composing AdminPanel for the sheet to close.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = bwCard,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        dragHandle = { BottomSheetDefaults.DragHandle(color = bwText2) },
    ) {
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
                tabs.forEachIndexed { i, (label, icon) ->
                    Tab(
                        selected = selectedTab == i,
                        onClick = { selectedTab = i },
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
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

            // The branch index must match the position of the same label in tabs; reordering one
            // without the other shows the wrong content under a tab. An index outside 0..5 renders
            // nothing below the tab row.
            when (selectedTab) {
                0 -> StreamTab()
                1 -> ViewerTab()
                2 -> ChatTab()
                3 -> RestreamTab()
                4 -> SecurityTab()
                5 -> AdsTab()
            }
        }
    }
}

/**
 * Every field is held by remember inside this tab. Switching to another tab drops it from
 * composition, and coming back restarts from the defaults below.
 */
@Composable
private fun StreamTab() {
    var title by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("normal") }
    var rating by remember { mutableStateOf("FSK0") }
    var guestMode by remember { mutableStateOf(false) }
    // "---" is an ordinary editable value, not a placeholder, so it stays in the field until the
    // user replaces it.
    var inviteCode by remember { mutableStateOf("---") }
    var bio by remember { mutableStateOf("") }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            AdminField("Stream-Titel", title) { title = it }
        }
        item {
            AdminField("Kategorie", category) { category = it }
        }
        item {
            AdminField("Altersfreigabe", rating) { rating = it }
        }
        item {
            AdminToggle("Gastmodus", guestMode) { guestMode = it }
        }
        item {
            AdminField("Einladungscode", inviteCode) { inviteCode = it }
        }
        item {
            // AdminField defaults to singleLine, so the bio is edited on one line as well.
            AdminField("Bio", bio) { bio = it }
        }
        item {
            // An empty value leaves only the label visible in the row.
            AdminInfoRow(label = "Push ueber Streaming Tab starten", value = "")
        }
    }
}

/**
 * The empty-state message is shown whenever peers has no entries. Otherwise one PeerRow is shown
 * per entry.
 */
@Composable
private fun ViewerTab() {
    val peers = remember { mutableStateListOf<PeerInfo>() }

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
            // Items have no key, so rows are tracked by position in peers.
            items(peers) { peer ->
                PeerRow(peer = peer)
            }
        }
    }
}

@Composable
private fun PeerRow(peer: PeerInfo) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(bwSurface)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // An empty or whitespace-only displayName falls back to username.
            Text(peer.displayName.ifBlank { peer.username }, color = bwText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = buildString {
                    if (peer.isMod) append("MOD ")
                    if (peer.hasCam) append("CAM ")
                    if (peer.isMuted) append("MUTED")
                },
                color = bwText2,
                fontSize = 11.sp,
            )
        }
        // Quick actions (no-op handlers)
        PeerActionButton(Icons.Default.VolumeOff, "Mute") {}
        PeerActionButton(Icons.Default.Videocam, "Cam") {}
        PeerActionButton(Icons.Default.Shield, "Mod") {}
        PeerActionButton(Icons.Default.Block, "Ban") {}
        PeerActionButton(Icons.Default.ExitToApp, "Kick") {}
    }
}

@Composable
private fun PeerActionButton(icon: androidx.compose.ui.graphics.vector.ImageVector, desc: String, onClick: () -> Unit) {
    // Each of the five buttons is a fixed 32dp wide, taking 160dp of the row. The name column gets
    // the rest through its weight.
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        Icon(imageVector = icon, contentDescription = desc, modifier = Modifier.size(18.dp), tint = bwText2)
    }
}

// ── Chat ────────────────────────────────────────────────────

@Composable
private fun ChatTab() {
    var newWord by remember { mutableStateOf("") }
    val badwords = remember { mutableStateListOf<String>() }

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
                        badwords.add(newWord.trim())
                        newWord = ""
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
                    // remove deletes the first entry equal to word, so with duplicates either row
                    // removes the earliest one.
                    TextButton(onClick = { badwords.remove(word) }) {
                        Text("Entfernen", color = bwDanger, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

// ── Restream ────────────────────────────────────────────────

@Composable
private fun RestreamTab() {
    // Fields are val, so a toggle must replace the element with a copy. mutableStateListOf
    // observes element replacement, not changes inside an element.
    data class RestreamTarget(val name: String, val icon: ImageVector, val enabled: Boolean = false)

    val targets = remember {
        mutableStateListOf(
            RestreamTarget("Twitch", Icons.Default.Tv),
            RestreamTarget("YouTube", Icons.Default.PlayCircle),
            RestreamTarget("Kick", Icons.Default.Bolt),
        )
    }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows are addressed by index, and the switch callback writes back to targets[i] using the
        // t read in this composition.
        items(targets.size) { i ->
            val t = targets[i]
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(bwSurface)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(t.icon, contentDescription = null, tint = bwAccent, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(t.name, color = bwText, fontSize = 14.sp, modifier = Modifier.weight(1f))
                Switch(
                    checked = t.enabled,
                    onCheckedChange = { enabled ->
                        targets[i] = t.copy(enabled = enabled)
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = bwAccent,
                        checkedTrackColor = bwAccent.copy(alpha = 0.3f),
                        uncheckedThumbColor = bwText2,
                        uncheckedTrackColor = bwSurface,
                    ),
                )
            }
        }
    }
}

// ── Security ────────────────────────────────────────────────

@Composable
private fun SecurityTab() {
    var banInput by remember { mutableStateOf("") }
    val bannedIps = remember { mutableStateListOf<String>() }
    val bannedSubnets = remember { mutableStateListOf<String>() }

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
                            // The split is only on whether the text contains a slash: a CIDR-style
                            // entry goes to bannedSubnets, anything else to bannedIps. Surrounding
                            // whitespace is trimmed before storing.
                            if (banInput.contains("/")) {
                                bannedSubnets.add(banInput.trim())
                            } else {
                                bannedIps.add(banInput.trim())
                            }
                            banInput = ""
                        }
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = bwDanger),
                ) {
                    Text("Bannen")
                }
            }
        }

        // Each section header and its rows appear only while that list has entries. Banned IPs
        // always come before subnets.
        if (bannedIps.isNotEmpty()) {
            item { Text("Gebannte IPs", color = bwDanger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            items(bannedIps) { ip ->
                BanRow(ip) {
                    // remove drops the first equal string, so with duplicate entries any matching
                    // row removes the earliest copy.
                    bannedIps.remove(ip)
                }
            }
        }

        if (bannedSubnets.isNotEmpty()) {
            item { Text("Gebannte Subnets", color = bwDanger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            items(bannedSubnets) { subnet ->
                BanRow(subnet) {
                    bannedSubnets.remove(subnet)
                }
            }
        }
    }
}

@Composable
private fun BanRow(value: String, onUnban: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bwSurface)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Block, contentDescription = null, modifier = Modifier.size(16.dp), tint = bwDanger)
        Spacer(Modifier.width(8.dp))
        Text(value, color = bwText, fontSize = 13.sp, modifier = Modifier.weight(1f))
        TextButton(onClick = onUnban) {
            Text("Entsperren", color = bwAccent, fontSize = 11.sp)
        }
    }
}

// ── Ads ─────────────────────────────────────────────────────

@Composable
private fun AdsTab() {
    // position is both the identity of a slot and the label shown above its fields.
    data class AdSlot(val position: String, val enabled: Boolean, val html: String, val linkUrl: String)

    val slots = remember {
        mutableStateListOf(
            AdSlot(position = "banner_top", enabled = false, html = "", linkUrl = ""),
            AdSlot(position = "banner_bottom", enabled = false, html = "", linkUrl = ""),
            AdSlot(position = "sidebar", enabled = false, html = "", linkUrl = ""),
        )
    }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each edit replaces slots[i] with a copy of the slot read in this composition.
        // Recomposition after every change keeps that copy current.
        items(slots.size) { i ->
            val slot = slots[i]
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(bwSurface)
                    .padding(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(slot.position, color = bwText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    Switch(
                        checked = slot.enabled,
                        onCheckedChange = { enabled ->
                            slots[i] = slot.copy(enabled = enabled)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = bwAccent,
                            checkedTrackColor = bwAccent.copy(alpha = 0.3f),
                            uncheckedThumbColor = bwText2,
                            uncheckedTrackColor = bwSurface,
                        ),
                    )
                }
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = slot.html,
                    onValueChange = { html ->
                        slots[i] = slot.copy(html = html)
                    },
                    modifier = Modifier.fillMaxWidth().height(60.dp),
                    placeholder = { Text("HTML-Code...", color = bwText2, fontSize = 11.sp) },
                    maxLines = 3,
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = bwText,
                        unfocusedTextColor = bwText,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = bwAccent,
                        focusedBorderColor = bwAccent.copy(alpha = 0.4f),
                        unfocusedBorderColor = bwText2.copy(alpha = 0.15f),
                    ),
                )
                Spacer(Modifier.height(4.dp))
                OutlinedTextField(
                    value = slot.linkUrl,
                    onValueChange = { link ->
                        slots[i] = slot.copy(linkUrl = link)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Klick-Link (optional)", color = bwText2, fontSize = 11.sp) },
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = bwText,
                        unfocusedTextColor = bwText,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = bwAccent,
                        focusedBorderColor = bwAccent.copy(alpha = 0.4f),
                        unfocusedBorderColor = bwText2.copy(alpha = 0.15f),
                    ),
                )
            }
        }
    }
}

// ── Helpers ─────────────────────────────────────────────────

@Composable
private fun AdminField(label: String, value: String, onValueChange: (String) -> Unit, singleLine: Boolean = true) {
    Column {
        Text(label, color = bwText2, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(4.dp))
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
        Text(label, color = bwText2, fontSize = 13.sp, modifier = Modifier.weight(1f))
        // Shown in the accent colour to set the value apart from its label. An empty string takes
        // no width, leaving the label the full row.
        Text(value, color = bwAccent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
