package de.quaririx.app.ui.screens.chats

import de.quaririx.app.data.model.DMMessage

/**
 * isLoading starts true: the spinner shows until the first load ends.
 */
data class DMChatUiState(
    val messages: List<DMMessage> = emptyList(),
    val messageText: String = "",
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val error: String? = null,
    val typingUser: String? = null,
)
