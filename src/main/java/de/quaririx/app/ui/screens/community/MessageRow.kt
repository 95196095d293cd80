/*
 * Renders one channel chat message as a Compose row with an avatar, a header line, the message
 * body, reaction chips and a collapsible action panel. The body text goes through MarkdownText,
 * which turns double-asterisk spans bold and http(s) runs into underlined accent text, and
 * formatTimestamp cuts the creation time down to hours and minutes. The only local state is
 * showActions. The menu icon toggles it, and a quick reaction or a delete resets it. The row never
 * changes msg itself: reactions and deletion are reported through the onReact and onDelete
 * callbacks.
 */
package de.quaririx.app.ui.screens.community

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import de.quaririx.app.data.model.ChannelMessage
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.screens.chats.quickEmojis
import de.quaririx.app.ui.theme.BwAccent
import de.quaririx.app.ui.theme.BwCard
import de.quaririx.app.ui.theme.BwDanger
import de.quaririx.app.ui.theme.BwSurface
import de.quaririx.app.ui.theme.BwText
import de.quaririx.app.ui.theme.BwText2

@Composable
fun MessageRow(
    msg: ChannelMessage,
    currentUsername: String,
    onEdit: (ChannelMessage) -> Unit,
    onDelete: (ChannelMessage) -> Unit,
    onReact: (ChannelMessage, String) -> Unit,
) {
    // remember keeps the panel open or closed across recompositions of this row. It starts closed
    // again whenever the row re-enters composition.
    var showActions by remember { mutableStateOf(false) }
    // Ownership is a plain case-sensitive string comparison of usernames. Only own messages get
    // the delete button in the action panel.
    val isOwnMessage = msg.username == currentUsername

    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        AvatarImage(
            url = msg.avatarUrl,
            size = 34.dp,
            fallbackChar = msg.effectiveDisplayName.firstOrNull() ?: 'W',
        )

        Spacer(Modifier.width(8.dp))

        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header: username + timestamp + options
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    msg.effectiveDisplayName,
                    color = BwAccent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    formatTimestamp(msg.createdAt),
                    color = BwText2,
                    fontSize = 10.sp,
                )
                if (msg.isEdited) {
                    Spacer(Modifier.width(4.dp))
                    Text("(bearbeitet)", color = BwText2.copy(alpha = 0.6f), fontSize = 9.sp)
                }
                // The weighted spacer takes all leftover width, which pushes the menu icon to the
                // right edge of the header.
                Spacer(Modifier.weight(1f))
                // Tapping the icon toggles showActions, so a second tap hides the panel again.
                Icon(
                    Icons.Filled.MoreVert,
                    contentDescription = "Aktionen",
                    modifier = Modifier
                        .size(18.dp)
                        .clickable { showActions = !showActions },
                    tint = BwText2,
                )
            }

            Spacer(Modifier.height(2.dp))

            // Message content — handle image type
            if (msg.type == "image") {
                // Any URL not starting with "http" is treated as a path and prefixed with a fixed
                // host, so "/uploads/a.png" becomes absolute. A null imageUrl stays null, and then
                // no image is drawn.
                val imageUrl = msg.imageUrl?.let { url ->
                    if (url.startsWith("http")) url
                    else "https://app.example${url}"
                }
                if (imageUrl != null) {
                    // The image is limited to 75% of the width and 180dp of height.
                    // ContentScale.Fit scales it down whole rather than cropping it.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = "Bild",
                        modifier = Modifier
                            .fillMaxWidth(0.75f)
                            .heightIn(max = 180.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Fit,
                    )
                }
                // Image messages show their text only as a caption when it is non-blank. Other
                // messages always render content, even if it is empty.
                if (msg.content.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    MarkdownText(msg.content)
                }
            } else {
                MarkdownText(msg.content)
            }

            // Reactions display — dynamic per emoji
            if (msg.reactions.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Tapping a chip sends that emoji to onReact. Whether this adds or removes the
                    // reaction is left to the caller, and reactedByMe only changes the chip's
                    // background.
                    msg.reactions.forEach { reaction ->
                        Surface(
                            modifier = Modifier
                                .clickable { onReact(msg, reaction.emoji) },
                            shape = RoundedCornerShape(12.dp),
                            color = if (reaction.reactedByMe) BwAccent.copy(alpha = 0.25f) else BwCard,
                        ) {
                            Text(
                                "${reaction.emoji} ${reaction.count}",
                                fontSize = 12.sp,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            )
                        }
                    }
                }
            }

            // Quick actions
            AnimatedVisibility(visible = showActions) {
                Column(
                    Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(Modifier.height(4.dp))

                    // Emoji quick bar
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A quick-bar tap reports the reaction and closes the panel in the same
                        // click.
                        quickEmojis.forEach { key ->
                            Surface(
                                modifier = Modifier
                                    .clickable {
                                        onReact(msg, key)
                                        showActions = false
                                    },
                                shape = CircleShape,
                                color = BwSurface,
                            ) {
                                Text(key, fontSize = 16.sp, modifier = Modifier.padding(6.dp))
                            }
                        }
                    }

                    if (isOwnMessage) {
                        Spacer(Modifier.height(4.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {

                            // Delete is reported straight to onDelete with no confirmation here,
                            // and the panel closes at once.
                            TextButton(
                                onClick = { onDelete(msg); showActions = false },
                                colors = ButtonDefaults.textButtonColors(contentColor = BwDanger),
                            ) { Text("🗑 Löschen", fontSize = 11.sp) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MarkdownText(text: String) {
    // A single left-to-right scan with index i. At each position it tries a bold span first, then
    // a link, and otherwise copies one character. Each branch moves i forward, so the loop always
    // ends.
    val annotated = buildAnnotatedString {
        var i = 0
        while (i < text.length) {
            if (text.startsWith("**", i)) {
                // The closing search starts after the opening marker. For "****", end is 2, so an
                // empty bold span is appended and i jumps to 4.
                val end = text.indexOf("**", i + 2)
                // If no closing marker exists, the code falls through and copies one literal '*'.
                // For "**a", the next position holds "*a", which is not a marker, so the text
                // stays as typed.
                if (end != -1) {
                    // The inner text is appended as is, so links or markers inside a bold span are
                    // not styled separately.
                    withStyle(SpanStyle(color = BwText, fontWeight = FontWeight.Bold)) {
                        append(text.substring(i + 2, end))
                    }
                    i = end + 2
                    continue
                }
            }
            // The prefix check is case-sensitive and is only reached at positions outside bold
            // spans.
            if (text.startsWith("https://", i) || text.startsWith("http://", i)) {
                // A link runs up to the first space, newline or tab, or to the end of the text.
                // Trailing punctuation such as a period therefore becomes part of the underlined
                // run.
                val end = text.indexOfAny(charArrayOf(' ', '\n', '\t'), i)
                    .let { if (it == -1) text.length else it }
                val url = text.substring(i, end)
                withStyle(SpanStyle(color = BwAccent, textDecoration = TextDecoration.Underline)) {
                    append(url)
                }
                i = end
                continue
            }
            append(text[i])
            i++
        }
    }
    Text(annotated, color = BwText, fontSize = 14.sp, lineHeight = 19.sp)
}

private fun formatTimestamp(iso: String): String {
    return try {
        // The time is the text after the first "T" and before the first ".". For "…T14:30:12.000Z"
        // this gives "14:30:12", and the first five characters give "14:30". Without a "T", the
        // whole string is used.
        val time = iso.substringAfter("T").substringBefore(".")
        time.substring(0, 5) // HH:MM
    } catch (_: Exception) {
        iso.takeLast(5)
    }
}
