/*
 * Supplies the small building blocks the stream screens use for their lists and headers: an event
 * pill, a story bubble for a featured room, a filter chip bound to StreamsViewModel, and a
 * full-width room row. The room composables take a Room and a click callback and pass that same
 * Room back, so the caller decides what a tap does. Colours come from the app theme. A live room
 * is marked by a red ring on the bubble, and on the row by the viewer count and a LiveBadge.
 */
package de.quaririx.app.ui.screens.streams

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.Room
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.components.CategoryIcon
import de.quaririx.app.ui.components.LiveBadge
import de.quaririx.app.ui.components.WBFilterChip
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwMuted
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/** Event pill: emoji and label on a tint of the event's colour. */
@Composable
internal fun EventItem(event: Triple<String, String, Color>) {
    // The Triple is destructured in order as emoji, label and colour; the colour is used at 15%
    // alpha for the fill, 40% for the border and full strength for the label text.
    val (emoji, label, color) = event
    // RoundedCornerShape(50) means corners at 50 percent of the height, which makes the pill
    // shape; clip and border use the same shape so they line up.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.15f))
            .border(1.dp, color.copy(alpha = 0.4f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(emoji, fontSize = 13.sp)
        Text(label, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Story bubble for a featured room: avatar with a red ring while live, name below. */
@Composable
internal fun StreamStoryItem(room: Room, onClick: (Room) -> Unit) {
    // The fixed 64 dp width keeps all bubbles in a row the same width, and a longer name is cut to
    // one line with an ellipsis.
    Column(
        modifier = Modifier
            .width(64.dp)
            .clickable { onClick(room) },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The 60 dp box less 4 dp padding on each side leaves 52 dp, exactly the avatar size, so
        // the ring sits a small gap outside the avatar.
        Box(
            modifier = Modifier
                .size(60.dp)
                .border(2.dp, if (room.isLive) bwDanger else bwMuted, CircleShape)
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // An empty display name falls back to the placeholder letter 'W'.
            AvatarImage(
                url = room.avatarUrl,
                size = 52.dp,
                fallbackChar = room.effectiveDisplayName.firstOrNull() ?: 'W'
            )
        }
        Text(
            room.effectiveDisplayName,
            color = bwText,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** Filter chip bound to the view model's filter. */
@Composable
internal fun StreamFilterChip(
    filter: StreamFilter,
    label: String,
    viewModel: StreamsViewModel,
    uiState: StreamsUiState
) {
    // The chip counts as selected when the current uiState's filter equals this chip's filter, and
    // a tap passes that filter to setFilter.
    WBFilterChip(label, uiState.filter == filter, onClick = { viewModel.setFilter(filter) })
}

/** One row of the stream list: avatar, name, title, viewers and the live badge. */
@Composable
internal fun RoomItem(room: Room, onClick: (Room) -> Unit) {
    // Modifier order matters here: the 16 dp padding sits outside the clip, so the card is inset
    // from the screen edges; clickable comes after clip and background, so the ripple stays inside
    // the rounded card; the 12 dp padding is inside the click area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(bwCard)
            .clickable { onClick(room) }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvatarImage(
            url = room.avatarUrl,
            size = 44.dp,
            fallbackChar = room.effectiveDisplayName.firstOrNull() ?: 'W'
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    room.effectiveDisplayName,
                    color = bwText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                CategoryIcon(room.category)
            }
            // The subtitle is the title when set and otherwise the handle, as in search results.
            Text(
                room.title ?: "@${room.username}",
                color = bwText2,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The viewer count is shown only while the room is live, so offline rooms show no
            // count at all.
            if (room.isLive) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(12.dp), tint = bwText2)
                    Text("${room.viewerCount}", color = bwText2, fontSize = 11.sp)
                }
            }
        }
        // The spacer is added only together with the badge, so offline rows have no trailing gap.
        if (room.isLive) {
            Spacer(Modifier.width(8.dp))
            LiveBadge()
        }
    }
}
