/*
 * Shows the chat list from ChatsViewModel's uiState and opens a chat by username through onDmChat.
 * The view model loads and creates conversations; this file only reads conversations, isLoading
 * and error, and forwards taps. A local flag shows NewChatDialog, whose trimmed username goes to
 * startConversation together with onDmChat, so the view model decides when to navigate.
 * ConversationItem draws one row with the avatar, name, preview, time and unread badge.
 */
package de.quaririx.app.ui.screens.chats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.DMConversation
import de.quaririx.app.data.model.DMMessage
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.theme.BwAccent
import de.quaririx.app.ui.theme.BwBackground
import de.quaririx.app.ui.theme.BwCard
import de.quaririx.app.ui.theme.BwDanger
import de.quaririx.app.ui.theme.BwSurface
import de.quaririx.app.ui.theme.BwText
import de.quaririx.app.ui.theme.BwText2

/**
 * Chats tab: the DM conversations with unread counts; a new conversation starts from a username.
 */
@Composable
fun ChatsScreen(
    onDmChat: (String) -> Unit,
    viewModel: ChatsViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // Plain remember, so an open dialog is not kept across configuration changes.
    var showNewChat by remember { mutableStateOf(false) }

    // Reloads each time the tab is shown, e.g. back from a chat that was read meanwhile.
    LaunchedEffect(Unit) { viewModel.loadConversations() }

    Column(modifier = Modifier.fillMaxSize().background(BwBackground)) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("Chats", color = BwText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { showNewChat = true }) {
                Icon(Icons.Filled.Edit, contentDescription = "Neue Nachricht", tint = BwAccent)
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = BwSurface)

        // The banner stays until it is tapped, which calls dismissError, or until the view model
        // clears the error.
        state.error?.let { error ->
            Text(error, modifier = Modifier.fillMaxWidth().clickable { viewModel.dismissError() }
                .background(BwDanger.copy(alpha = 0.15f)).padding(horizontal = 16.dp, vertical = 8.dp),
                color = BwDanger, fontSize = 13.sp)
        }

        // weight(1f) gives the list area all the height left below the header and the optional
        // error banner.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // The spinner appears only on a load with nothing to show yet; a reload with existing
            // rows keeps the list visible, and an empty result shows the placeholder.
            if (state.isLoading && state.conversations.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = BwAccent)
            } else if (state.conversations.isEmpty()) {
                Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.Chat, contentDescription = null,
                        modifier = Modifier.size(64.dp), tint = BwText2.copy(alpha = 0.3f))
                    Spacer(Modifier.height(12.dp))
                    Text("Noch keine Unterhaltungen", color = BwText2, fontSize = 16.sp)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 4.dp)) {
                    // Rows are keyed by partnerId, so they keep their identity when the order
                    // changes; a duplicate partnerId would make LazyColumn throw. Tapping a row
                    // navigates by username, not by that id.
                    items(state.conversations, key = { it.partnerId }) { conversation ->
                        ConversationItem(conversation, onClick = { onDmChat(conversation.username) })
                    }
                }
            }
        }
    }

    if (showNewChat) {
        // onStart closes the dialog before starting the conversation, so the dialog does not wait
        // for the view model.
        NewChatDialog(
            onDismiss = { showNewChat = false },
            onStart = { username ->
                showNewChat = false
                viewModel.startConversation(username, onDmChat)
            },
        )
    }
}

/**
 * One row for a conversation: avatar, name, last message preview, time and unread badge.
 */
@Composable
private fun ConversationItem(conversation: DMConversation, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fallback is the first character of the display name in upper case, so "anna" gives
        // 'A'; an empty name gives 'U'.
        AvatarImage(url = conversation.avatarUrl, size = 48.dp,
            fallbackChar = conversation.effectiveDisplayName.firstOrNull()?.uppercaseChar() ?: 'U')
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Bold marks a conversation with unread messages; read ones use SemiBold.
            Text(conversation.effectiveDisplayName, color = BwText, fontSize = 15.sp,
                fontWeight = if (conversation.unreadCount > 0) FontWeight.Bold else FontWeight.SemiBold)
            // lastMessage is wrapped in a DMMessage only to read its type: type "image" shows "📷
            // Bild" in place of the raw content, and a null message shows an empty line.
            Text(conversation.lastMessage?.let { if (DMMessage(content = it).type == "image") "📷 Bild" else it } ?: "", color = BwText2, fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        // The time is cut from the string without parsing or time zone conversion, and the date
        // part is dropped.
        Column(horizontalAlignment = Alignment.End) {
            // "2024-05-01T14:05:33Z" -> "14:05"
            Text(conversation.lastMessageAt?.substringAfter("T")?.take(5) ?: "", color = BwText2, fontSize = 11.sp)
            // The badge appears only when the count is above zero, and shows the number as is.
            if (conversation.unreadCount > 0) {
                Spacer(Modifier.height(4.dp))
                Box(modifier = Modifier.size(20.dp).clip(CircleShape).background(BwDanger),
                    contentAlignment = Alignment.Center) {
                    Text(conversation.unreadCount.toString(), color = BwText, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * A dialog that asks for the user name to start a new chat with.
 */
@Composable
private fun NewChatDialog(onDismiss: () -> Unit, onStart: (String) -> Unit) {
    // Starts empty every time the dialog opens, because ChatsScreen removes the dialog from
    // composition when it closes.
    var username by remember { mutableStateOf("") }
    // Tapping outside the dialog or pressing back calls onDismiss, the same as Abbrechen.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = BwCard,
        title = { Text("Neue Nachricht", color = BwText) },
        text = {
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("Benutzername") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = BwText, unfocusedTextColor = BwText,
                    focusedBorderColor = BwAccent, cursorColor = BwAccent,
                ),
            )
        },
        confirmButton = {
            TextButton(onClick = { onStart(username.trim()) }, enabled = username.isNotBlank()) {
                // The confirm button is enabled only for a non-blank name, which onStart receives
                // trimmed, so "  anna " starts the chat with "anna".
                Text("Chat starten", color = BwAccent)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen", color = BwText2) }
        },
    )
}
