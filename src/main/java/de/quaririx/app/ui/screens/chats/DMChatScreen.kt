/*
 * Draws one direct-message conversation: a header with the partner and call buttons, an error
 * banner, the message list, an optional emoji bar and the input row. All data comes from
 * DMChatViewModel's uiState, and the screen only forwards user actions back to it: text edits,
 * sending, image sending and dismissing the error. Images are chosen with the system content
 * picker and turned into a multipart part by imagePart before the view model gets them. The list
 * scrolls to the newest message whenever the message count changes.
 */
package de.quaririx.app.ui.screens.chats

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import de.quaririx.app.data.model.DMMessage
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.theme.BwAccent
import de.quaririx.app.ui.theme.BwBackground
import de.quaririx.app.ui.theme.BwCard
import de.quaririx.app.ui.theme.BwDanger
import de.quaririx.app.ui.theme.BwSurface
import de.quaririx.app.ui.theme.BwText
import de.quaririx.app.ui.theme.BwText2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One DM conversation (route dm-chat/{username}); the view model reads username from the route.
 */
@Composable
fun DMChatScreen(
    username: String,
    onBack: () -> Unit,
    onVoiceCall: (String) -> Unit,
    onVideoCall: (String) -> Unit,
    viewModel: DMChatViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val listState = rememberLazyListState()
    // Uses remember rather than rememberSaveable, so the emoji bar starts hidden each time the
    // screen is entered and after the activity is recreated.
    val showEmojis = remember { mutableStateOf(false) }
    // A cancelled picker calls back with null and sends nothing.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { imagePart(context, it) }?.let { viewModel.sendImage(it) }
    }

    // Keyed on the count, not the list, so the scroll runs when messages are added or removed but
    // not when an existing message changes in place, such as its read mark. It targets the last
    // index; for example, 12 messages scroll to item 11.
    LaunchedEffect(state.messages.size) {
        if (state.messages.isNotEmpty()) listState.animateScrollToItem(state.messages.size - 1)
    }

    // imePadding on the whole column lifts the input row above the keyboard, and statusBarsPadding
    // keeps the header clear of the status bar.
    Column(modifier = Modifier.fillMaxSize().background(BwBackground).statusBarsPadding().imePadding()) {
        // Header: back, partner, call buttons
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.Filled.ArrowBack, contentDescription = "Zurück", tint = BwText)
            }
            // No avatar URL is passed, so the fallback letter always shows: the partner's first
            // letter in upper case, or 'U' for an empty name.
            AvatarImage(url = null, size = 36.dp, fallbackChar = username.firstOrNull()?.uppercaseChar() ?: 'U')
            Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text(username, color = BwText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // Shown whenever the view model reports any typing user; the name it holds is not
                // displayed.
                if (state.typingUser != null) {
                    Text("tippt...", color = BwAccent, fontSize = 12.sp)
                }
            }
            // Both call buttons pass the route username as typed, not a resolved id.
            IconButton(onClick = { onVoiceCall(username) }) {
                Icon(Icons.Filled.Call, contentDescription = "Sprachanruf", tint = BwAccent)
            }
            IconButton(onClick = { onVideoCall(username) }) {
                Icon(Icons.Filled.Videocam, contentDescription = "Videoanruf", tint = BwAccent)
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = BwSurface)

        // Tapping the banner asks the view model to clear the error, and the banner disappears
        // with the next state.
        state.error?.let { error ->
            Text(error, modifier = Modifier.fillMaxWidth().clickable { viewModel.dismissError() }
                .background(BwDanger.copy(alpha = 0.15f)).padding(horizontal = 16.dp, vertical = 8.dp),
                color = BwDanger, fontSize = 13.sp)
        }

        // Messages
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // The spinner only replaces an empty list, so a reload keeps already loaded messages
            // visible.
            if (state.isLoading && state.messages.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = BwAccent)
            } else if (state.messages.isEmpty()) {
                // Shown only once loading has ended without any messages.
                Text("Noch keine Nachrichten", modifier = Modifier.align(Alignment.Center), color = BwText2)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // A message is the user's own when its author is not the partner.
                    items(state.messages) { msg -> DMMessageBubble(msg, isOwn = msg.fromUsername != username) }
                }
            }
        }

        // Emoji quick bar: a tap appends the emoji to the input
        if (showEmojis.value) {
            LazyRow(modifier = Modifier.fillMaxWidth().background(BwSurface).padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(quickEmojis.size) { index ->
                    with(EmojiQuickItem(viewModel::updateMessageText, state.messageText)) { invoke(index) }
                }
            }
        }

        // Input
        Surface(color = BwCard, shadowElevation = 8.dp) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp).navigationBarsPadding(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = { imagePicker.launch("image/*") }, enabled = !state.isSending) {
                    Icon(Icons.Filled.Image, contentDescription = "Bild senden", tint = BwText2)
                }
                // Only flips the local flag that shows or hides the emoji bar above the input.
                IconButton(onClick = { showEmojis.value = !showEmojis.value }) {
                    ChatInputEmojiIcon(showEmojis)()
                }
                // The field is fully controlled: each keystroke goes to the view model and comes
                // back only through messageText, so any change made to the text there also shows
                // up here.
                TextField(
                    value = state.messageText,
                    onValueChange = viewModel::updateMessageText,
                    modifier = Modifier.weight(1f),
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
                // sendMessage takes no argument, so what is sent is whatever text the view model
                // holds. The button stays disabled until the current send finishes.
                IconButton(onClick = { viewModel.sendMessage() }, enabled = !state.isSending) {
                    SendOrProgressIcon(state.isSending)()
                }
            }
        }
    }
}

/**
 * Draws one bubble, at most 280dp wide. Own messages sit on the right on an accent tint; partner
 * messages sit on the left on the card colour.
 */
@Composable
private fun DMMessageBubble(msg: DMMessage, isOwn: Boolean) {
    Row(modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isOwn) Arrangement.End else Arrangement.Start) {
        Column(
            modifier = Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp))
                .background(if (isOwn) BwAccent.copy(alpha = 0.25f) else BwCard)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = if (isOwn) Alignment.End else Alignment.Start,
        ) {
            val imageUrl = msg.imageUrl
            // An image-type message without a URL falls back to showing its text content.
            if (msg.type == "image" && imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = "Bild",
                    modifier = Modifier.heightIn(max = 220.dp).clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Fit,
                )
            } else {
                Text(msg.content, color = BwText, fontSize = 14.sp, lineHeight = 19.sp)
            }
            Spacer(Modifier.height(2.dp))
            // "2024-05-01T14:05:33Z" -> "14:05"; own messages show whether the partner has read them.
            val time = msg.createdAt.substringAfter("T").take(5)
            // If createdAt has no "T", substringAfter returns the whole string and its first five
            // characters show. The read mark appears only on own messages, and the line turns
            // accent-coloured once the partner has read it.
            Text(if (isOwn) "$time  ${if (msg.isRead) "✓✓ Gelesen" else "✓ Gesendet"}" else time,
                color = if (isOwn && msg.isRead) BwAccent else BwText2, fontSize = 10.sp)
        }
    }
}

/**
 * Reads the picked image into a multipart part named "file" ("upload.<subtype>"), as the upload
 * screen does; null when the file cannot be read.
 */
internal fun imagePart(context: Context, uri: Uri): MultipartBody.Part? {
    // Falls back to image/jpeg when the resolver reports no type. The subtype then names the file;
    // for example, image/png gives "upload.png".
    val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
    // An exception while opening or reading, or a null stream, yields null, so a failed read sends
    // nothing. The whole file is read into memory before the part is built.
    val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        ?: return null
    // toMediaTypeOrNull gives null for a type string OkHttp cannot parse, and the part is then
    // built without a content type.
    return MultipartBody.Part.createFormData(
        "file",
        "upload.${mimeType.split("/").lastOrNull() ?: "jpg"}",
        bytes.toRequestBody(mimeType.toMediaTypeOrNull()),
    )
}
