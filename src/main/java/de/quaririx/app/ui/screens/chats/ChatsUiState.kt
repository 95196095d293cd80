/*
 * Immutable snapshot of the chats list screen: conversations, loading flag and error message.
 */
package de.quaririx.app.ui.screens.chats

import de.quaririx.app.data.model.DMConversation

data class ChatsUiState(
    val conversations: List<DMConversation> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
