/*
 * Renders community chat as two panes. The sidebar lists communities and, once one is chosen, its
 * channels; the detail pane shows the chosen channel's messages, a typing line, an error banner
 * and a composer. All data comes from one CommunityViewModel state flow, and each user action
 * (selecting, sending, deleting, reacting, dismissing errors) goes back as a view-model call, so
 * the composables keep no chat data of their own beyond the list scroll position and the image
 * picker. AdaptiveLayout arranges the panes from showDetail, and on a compact width Back reopens
 * the channel picker to return to the lists.
 */
package de.quaririx.app.ui.screens.community

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.Channel
import de.quaririx.app.data.model.Community
import de.quaririx.app.ui.components.AdaptiveLayout
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.screens.chats.imagePart
import de.quaririx.app.ui.theme.BwAccent
import de.quaririx.app.ui.theme.BwBackground
import de.quaririx.app.ui.theme.BwCard
import de.quaririx.app.ui.theme.BwDanger
import de.quaririx.app.ui.theme.BwSurface
import de.quaririx.app.ui.theme.BwText
import de.quaririx.app.ui.theme.BwText2
import okhttp3.MultipartBody

@Composable
fun CommunityTwoPaneScreen(
    windowSizeClass: WindowSizeClass,
    onNavigateToGlobe: () -> Unit = {},
    viewModel: CommunityViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on every new state emitted by the view model, and every
    // read below uses this one snapshot.
    val state by viewModel.state.collectAsState()
    // The scroll state is created at screen level, outside the detail pane, so the effect below
    // can drive the message list it is passed to.
    val listState = rememberLazyListState()

    // Keyed on the message count, the effect restarts whenever a message is added or removed:
    // going from 5 to 6 messages scrolls to index 5, the newest. A change that keeps the count
    // does not scroll. The isNotEmpty guard stops a scroll to index -1 when the channel has no
    // messages.
    LaunchedEffect(state.messages.size) {
        if (state.messages.isNotEmpty()) listState.animateScrollToItem(state.messages.size - 1)
    }

    // On a phone a picked channel's messages replace the lists; Back shows the lists again.
    val showDetail = state.selectedChannel != null && !state.showChannelPicker
    // Enabled only on Compact width while the detail shows; otherwise Back goes to the next
    // handler. showChannelPicker is false whenever showDetail holds, so toggling it makes
    // showDetail false and the lists come back.
    BackHandler(enabled = showDetail && windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact) { viewModel.toggleChannelPicker() }

    // showDetail tells AdaptiveLayout whether the detail pane is the one to present; how the panes
    // are placed for each size class is left to AdaptiveLayout.
    AdaptiveLayout(windowSizeClass, showDetail = showDetail, listPane = {
        // Left: sidebar
        Column(modifier = Modifier.fillMaxSize()) {
            // Header: Community icon + globe button
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Groups, contentDescription = null, modifier = Modifier.size(24.dp), tint = BwAccent)
                Spacer(Modifier.width(8.dp))
                Text("Community", color = BwText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes all free width and pushes the globe button to the
                // row's end.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onNavigateToGlobe, modifier = Modifier.size(32.dp)) {
                    Text("🌍", fontSize = 18.sp)
                }
            }
            HorizontalDivider(thickness = 0.5.dp, color = BwSurface)

            // Communities list
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(0.5f),
                contentPadding = PaddingValues(vertical = 8.dp)) {
                // Ids serve as keys and must be unique, since LazyColumn rejects duplicate keys.
                // Selection compares ids, not objects, so a reloaded Community with the same id
                // stays highlighted.
                items(state.communities, key = { it.id }) { community ->
                    CommunityListItem(community, isSelected = state.selectedCommunity?.id == community.id,
                        onClick = { viewModel.selectCommunity(community) })
                }
                // The spinner row is appended after the communities already loaded, so a reload
                // keeps the existing rows visible with a small progress row below them.
                if (state.isLoadingCommunities) {
                    item {
                        Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = BwAccent, strokeWidth = 2.dp)
                        }
                    }
                }
            }
            HorizontalDivider(thickness = 0.5.dp, color = BwSurface)

            // Channels list
            if (state.selectedCommunity != null) {
                // Channels belong to a community, so the heading and the channel list appear only
                // once a community is selected.
                Text("Kanaele", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = BwText2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(0.5f),
                    contentPadding = PaddingValues(bottom = 8.dp)) {
                    // Selecting a channel also closes the picker if it is open, so on a phone the
                    // messages replace the lists. The picker is toggled only when open, because
                    // toggling while closed would reopen it.
                    items(state.channels, key = { it.id }) { channel ->
                        ChannelListItem(channel, isSelected = state.selectedChannel?.id == channel.id,
                            onClick = {
                                viewModel.selectChannel(channel)
                                if (state.showChannelPicker) viewModel.toggleChannelPicker()
                            })
                    }
                }
            } else {
                // The placeholder keeps the same 0.5f weight, so the communities list keeps half
                // the height instead of filling the sidebar.
                Box(modifier = Modifier.fillMaxWidth().weight(0.5f), contentAlignment = Alignment.Center) {
                    Text("Community waehlen", color = BwText2, fontSize = 14.sp)
                }
            }
        }
    }, detailPane = {
        // Right: messages
        Column(modifier = Modifier.fillMaxSize().background(BwBackground)) {
            // The detail pane picks one of three states in order: no community, no channel, or the
            // channel view. The community check comes first, so a channel still selected without a
            // community shows the community prompt.
            if (state.selectedCommunity == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.Groups, contentDescription = null,
                            modifier = Modifier.size(64.dp), tint = BwText2.copy(alpha = 0.3f))
                        Spacer(Modifier.height(12.dp))
                        Text("Community auswaehlen", color = BwText2, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                    }
                }
            } else if (state.selectedChannel == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.Forum, contentDescription = null,
                            modifier = Modifier.size(64.dp), tint = BwText2.copy(alpha = 0.3f))
                        Spacer(Modifier.height(12.dp))
                        Text("Kanal auswaehlen", color = BwText2, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                    }
                }
            } else {
                // Channel header
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // state is a delegated property, so no smart cast carries over from the null
                    // check above; the elvis to an empty string satisfies the compiler.
                    Text("#${state.selectedChannel?.name ?: ""}", color = BwText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.width(8.dp))
                    Text(state.selectedCommunity?.name ?: "", color = BwText2, fontSize = 13.sp)
                }
                HorizontalDivider(thickness = 0.5.dp, color = BwSurface)

                // Messages
                Box(modifier = Modifier.weight(1f)) {
                    // The spinner shows only while loading with nothing to show yet; a reload over
                    // existing messages keeps the list visible. An empty channel that is not
                    // loading gets the empty note instead.
                    if (state.isLoadingMessages && state.messages.isEmpty()) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = BwAccent)
                    } else if (state.messages.isEmpty()) {
                        Text("Noch keine Nachrichten", modifier = Modifier.align(Alignment.Center), color = BwText2)
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(vertical = 8.dp),
                        ) {
                            // Message ids serve as keys, so they must be unique within the
                            // channel. MessageRow counts a message as the user's own when its
                            // username equals currentUsername. Editing has no endpoint.
                            items(state.messages, key = { it.id }) { msg ->
                                MessageRow(
                                    msg = msg,
                                    currentUsername = state.currentUsername,
                                    onEdit = {},
                                    onDelete = { viewModel.deleteMessage(it) },
                                    onReact = { m, emoji -> viewModel.toggleReaction(m, emoji) },
                                )
                            }
                        }
                    }
                }
                // Typing indicator
                AnimatedVisibility(
                    visible = state.typingUsers.isNotEmpty(),
                ) {
                    // One or two typing users are named. Three or more collapse into one generic
                    // line so the indicator stays a single short row. An empty list, while the
                    // indicator fades out, shows no text.
                    val text = when (state.typingUsers.size) {
                        0 -> ""
                        1 -> "${state.typingUsers[0]} tippt..."
                        2 -> "${state.typingUsers[0]} und ${state.typingUsers[1]} tippen..."
                        else -> "Mehrere Personen tippen..."
                    }
                    Text(text, modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp), color = BwText2, fontSize = 11.sp)
                }

                // The banner appears only while error is non-null; tapping it anywhere across its
                // full width asks the view model to dismiss it.
                state.error?.let { error ->
                    Text(error, modifier = Modifier.fillMaxWidth().clickable { viewModel.dismissError() }
                        .background(BwDanger.copy(alpha = 0.15f)).padding(horizontal = 16.dp, vertical = 8.dp),
                        color = BwDanger, fontSize = 13.sp)
                }

                // Compose input
                TwoPaneChatInput(
                    text = state.messageText,
                    onTextChange = { viewModel.setMessageText(it) },
                    onSend = { viewModel.sendMessage() },
                    onImage = { viewModel.sendImage(it) },
                )
            }
        }
    })
}

/**
 * One community row; when selected it gets a tinted background, an accent ring around the avatar
 * and a bold accent name.
 */
@Composable
private fun CommunityListItem(community: Community, isSelected: Boolean, onClick: () -> Unit) {
    // background and clickable come before padding, so the tint and the touch area cover the whole
    // padded row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isSelected) Modifier.background(BwAccent.copy(alpha = 0.08f)) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When selected the 40dp box draws a 2dp ring and adds 2dp inner padding, and the avatar
        // shrinks to 36dp: 2 + 36 + 2 = 40, so the row height stays the same in both states.
        Box(
            modifier = Modifier
                .size(40.dp)
                .then(
                    if (isSelected) Modifier.border(2.dp, BwAccent, CircleShape) else Modifier
                )
                .padding(if (isSelected) 2.dp else 0.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            AvatarImage(
                url = community.avatarUrl,
                size = if (isSelected) 36.dp else 40.dp,
                fallbackChar = community.name.firstOrNull() ?: 'C',
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = community.name,
            color = if (isSelected) BwAccent else BwText,
            fontSize = 15.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * One channel row, styled like the community rows, with an unread badge at its end.
 */
@Composable
private fun ChannelListItem(channel: Channel, isSelected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isSelected) Modifier.background(BwAccent.copy(alpha = 0.08f)) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("#", color = if (isSelected) BwAccent else BwText2, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        // The weighted name takes the leftover width and pushes the unread badge to the row's end.
        Text(channel.name, modifier = Modifier.weight(1f),
            color = if (isSelected) BwAccent else BwText,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
        // A count of zero or below shows no badge.
        if (channel.unreadCount > 0) {
            Box(modifier = Modifier.size(18.dp).clip(CircleShape).background(BwDanger),
                contentAlignment = Alignment.Center) {
                Text(channel.unreadCount.toString(), color = BwText, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Composer bar: a button to pick an image, a text field, and a send button that works only for
 * non-blank text.
 */
@Composable
private fun TwoPaneChatInput(text: String, onTextChange: (String) -> Unit, onSend: () -> Unit, onImage: (MultipartBody.Part) -> Unit) {
    // The context is captured here because imagePart needs it inside the picker callback, which
    // runs outside composition.
    val context = LocalContext.current
    // A cancelled pick gives a null uri and nothing is sent; otherwise the uri goes through
    // imagePart and the resulting part is passed to onImage at once, without touching the typed
    // text.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { imagePart(context, it) }?.let(onImage)
    }
    Surface(color = BwCard, shadowElevation = 8.dp) {
        // navigationBarsPadding keeps the bar above the system navigation bar when content draws
        // edge to edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp)
                .navigationBarsPadding(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { imagePicker.launch("image/*") }, modifier = Modifier.size(36.dp)) {
                Text("+", color = BwText2, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            // The field is at least 48dp tall and grows to four lines; longer text scrolls inside
            // it.
            TextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                textStyle = TextStyle(fontSize = 14.sp),
                placeholder = { Text("Nachricht...", color = BwText2) },
                maxLines = 4,
                shape = RoundedCornerShape(20.dp),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = BwText, unfocusedTextColor = BwText,
                    focusedContainerColor = BwSurface, unfocusedContainerColor = BwSurface,
                    cursorColor = BwAccent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
            )
            Spacer(Modifier.width(4.dp))
            // Whitespace-only text counts as blank, so the click does nothing and the button stays
            // transparent.
            IconButton(
                onClick = { if (text.isNotBlank()) onSend() },
                modifier = Modifier.size(36.dp).clip(CircleShape)
                    .background(if (text.isNotBlank()) BwAccent else Color.Transparent),
            ) {
                // With text the button shows a send arrow; blank, it shows a microphone whose
                // click does nothing.
                if (text.isNotBlank()) Text("➤", color = BwText, fontSize = 14.sp)
                else Text("🎤", fontSize = 16.sp)
            }
        }
    }
}
