/*
 * Watch screen state; each field defaults to zero, empty or false.
 */
package de.quaririx.app.ui.screens.watch

import de.quaririx.app.streaming.ChatMessage

data class WatchUiState(
    val viewerCount: Int = 0,
    val likeCount: Int = 0,
    val chatMessages: List<ChatMessage> = emptyList(),
    val funkenBalance: Long = 0,
    val isBattleMode: Boolean = false,
)
