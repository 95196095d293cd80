/*
 * Renders one editable card for an ad slot inside a lazy list, bound to a shared snapshot state
 * list. The item lambda reads the slot at its index and shows the id, an enabled switch and
 * single-line fields for an image URL and a link URL. Each edit writes a changed copy back to the
 * same list position, and that snapshot write triggers recomposition.
 */
package de.quaririx.app.ui.screens.host

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.quaririx.app.ui.theme.BwAccent
import de.quaririx.app.ui.theme.BwCard
import de.quaririx.app.ui.theme.BwMuted
import de.quaririx.app.ui.theme.BwSurface
import de.quaririx.app.ui.theme.BwText

/**
 * The returned lambda has the shape of a lazy list item block that takes an index. slots[idx]
 * throws if idx is outside the list, for example index 3 on a list of three slots.
 */
fun adSlotItem(
    slots: SnapshotStateList<AdSlot>
): @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val slot = slots[idx]

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(BwSurface)
            .padding(14.dp)
    ) {
        // Header
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the id text all the row width the switch leaves free, so the switch
            // stays at the right edge.
            Text(
                slot.id,
                color      = BwText,
                fontSize   = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier   = Modifier.weight(1f)
            )
            // Toggling stores a copy with only enabled changed. The other fields keep the values
            // read when the card was composed.
            Switch(
                checked         = slot.enabled,
                onCheckedChange = { slots[idx] = slot.copy(enabled = it) },
                colors = SwitchDefaults.colors(
                    checkedThumbColor  = BwAccent,
                    checkedTrackColor  = BwAccent.copy(alpha = 0.3f)
                )
            )
        }

        Spacer(Modifier.height(8.dp))

        // URL-Felder
        OutlinedTextField(
            value         = slot.imageUrl,
            onValueChange = { slots[idx] = slot.copy(imageUrl = it) },
            label         = null,
            placeholder   = { Text("Bild-URL (*.svg / *.png)", color = BwMuted, fontSize = 11.sp) },
            singleLine    = true,
            modifier      = Modifier.fillMaxWidth(),
            shape         = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor    = BwText,
                unfocusedTextColor  = BwText,
                focusedBorderColor  = BwAccent,
                unfocusedBorderColor = BwCard,
                cursorColor         = BwAccent,
                focusedContainerColor   = BwCard,
                unfocusedContainerColor = BwCard
            )
        )

        Spacer(Modifier.height(6.dp))

        // Same shape and colors as the image field. An empty linkUrl shows the placeholder, and
        // each keystroke replaces the element with a copy that holds the new linkUrl.
        OutlinedTextField(
            value         = slot.linkUrl,
            onValueChange = { slots[idx] = slot.copy(linkUrl = it) },
            label         = null,
            placeholder   = { Text("Link-URL (https://...)", color = BwMuted, fontSize = 11.sp) },
            singleLine    = true,
            modifier      = Modifier.fillMaxWidth(),
            shape         = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor    = BwText,
                unfocusedTextColor  = BwText,
                focusedBorderColor  = BwAccent,
                unfocusedBorderColor = BwCard,
                cursorColor         = BwAccent,
                focusedContainerColor   = BwCard,
                unfocusedContainerColor = BwCard
            )
        )
    }
}
