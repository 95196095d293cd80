/*
 * Shows a full-height bottom sheet of notification switches in two card groups, each under an
 * upper-case heading. Every switch is drawn by NotifToggleRow, which only displays the value it is
 * given and reports taps. The stream and message switches follow flows from UserPreferences, and
 * taps on them launch that class's suspend setters in the sheet's coroutine scope. The four other
 * switches read and write plain local state. The caller supplies the preferences object and closes
 * the sheet through onDismiss.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.local.UserPreferences
import de.quaririx.app.ui.theme.BwAccent
import de.quaririx.app.ui.theme.BwBackground
import de.quaririx.app.ui.theme.BwCard
import de.quaririx.app.ui.theme.BwSurface
import de.quaririx.app.ui.theme.BwText
import de.quaririx.app.ui.theme.BwText2
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsSheet(onDismiss: () -> Unit, prefs: UserPreferences) {
    // Setting skipPartiallyExpanded to true makes the sheet open straight to full height, with no
    // half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This scope belongs to the composition, so a setter still running when the sheet leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // Stream and message switches are read from and written to UserPreferences, so they survive a
    // restart. The other toggles live only while the sheet is in composition and are never passed
    // out, so each reopening starts again from their defaults.
    val streamLive by prefs.notifyStreamsLive.collectAsState(initial = true)
    // Until each flow emits its first value, both switches show the initial value true, so a
    // stored false appears only after that first emission.
    val messages by prefs.notifyMessages.collectAsState(initial = true)
    // The local defaults are system, followed and friends on, and all streamers off.
    var systemNotifs by remember { mutableStateOf(true) }
    var allStreamers by remember { mutableStateOf(false) }
    var followed by remember { mutableStateOf(true) }
    var friends by remember { mutableStateOf(true) }

    // The empty dragHandle lambda draws no handle bar, and onDismissRequest hands every dismiss
    // request to the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        containerColor = BwBackground,
        dragHandle = {},
    ) {
        // The 40 dp bottom padding leaves space under the last card so it does not touch the
        // sheet's lower edge.
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 40.dp)) {
            SectionLabel("Allgemein")
            Spacer(Modifier.height(8.dp))
            Column(modifier = Modifier.fillMaxWidth().background(BwCard, RoundedCornerShape(14.dp))) {
                // A tap does not flip this switch directly: it launches setNotifyStreams, and the
                // switch changes only when notifyStreamsLive emits the stored value and
                // collectAsState recomposes.
                NotifToggleRow(Icons.Default.LiveTv, "Stream gestartet", "Wenn ein Stream live geht", streamLive) { scope.launch { prefs.setNotifyStreams(it) } }
                HorizontalDivider(color = BwSurface, thickness = 0.5.dp)
                NotifToggleRow(Icons.Default.Message, "Nachrichten", "Neue Direktnachrichten", messages) { scope.launch { prefs.setNotifyMessages(it) } }
                HorizontalDivider(color = BwSurface, thickness = 0.5.dp)
                // This switch only sets local state; nothing in this sheet passes its value on.
                NotifToggleRow(Icons.Default.Notifications, "System", "Updates und Ankuendigungen", systemNotifs) { systemNotifs = it }
            }

            Spacer(Modifier.height(24.dp))
            SectionLabel("Stream-Benachrichtigungen von")
            Spacer(Modifier.height(8.dp))
            Column(modifier = Modifier.fillMaxWidth().background(BwCard, RoundedCornerShape(14.dp))) {
                // These three switches are independent, and nothing here stops "Alle Streamer"
                // from being on together with the other two.
                NotifToggleRow(Icons.Default.People, "Alle Streamer", "Benachrichtigung fuer jeden Stream", allStreamers) { allStreamers = it }
                HorizontalDivider(color = BwSurface, thickness = 0.5.dp)
                NotifToggleRow(Icons.Default.Favorite, "Gefolgte Streamer", "Nur Streamer denen du folgst", followed) { followed = it }
                HorizontalDivider(color = BwSurface, thickness = 0.5.dp)
                NotifToggleRow(Icons.Default.Group, "Freunde", "Nur Freunde die streamen", friends) { friends = it }
            }
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Kotlin's uppercase() ignores the device locale, so "Allgemein" is always shown as
    // "ALLGEMEIN".
    Text(text.uppercase(), color = BwText2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 4.dp))
}

@Composable
private fun NotifToggleRow(icon: ImageVector, label: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description leaves the icon unannounced by screen readers; the label text
        // carries the meaning.
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = BwText2)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the icon and the switch, which
        // pushes the switch to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = BwText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = BwText2, fontSize = 12.sp)
        }
        // The switch is controlled: it shows only the checked value passed in, so the caller's
        // callback must update that source or the switch will not move.
        Switch(
            checked = checked, onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = BwText, checkedTrackColor = BwAccent, uncheckedThumbColor = BwText2, uncheckedTrackColor = BwSurface),
        )
    }
}
