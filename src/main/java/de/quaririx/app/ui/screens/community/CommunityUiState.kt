/*
 * Bundles community state into one immutable value: communities, the selected community and
 * channel, messages, loading flags, draft text, typing users and an error.
 */
package de.quaririx.app.ui.screens.community

import de.quaririx.app.data.model.Channel
import de.quaririx.app.data.model.ChannelMessage
import de.quaririx.app.data.model.Community

/**
 * Defaults give an empty, idle state with the channel picker shown and nothing selected.
 */
data class CommunityUiState(
    val communities: List<Community> = emptyList(),
    val selectedCommunity: Community? = null,
    val channels: List<Channel> = emptyList(),
    val selectedChannel: Channel? = null,
    val messages: List<ChannelMessage> = emptyList(),
    val isLoadingCommunities: Boolean = false,
    val isLoadingMessages: Boolean = false,
    val messageText: String = "",
    val showChannelPicker: Boolean = true,
    val showGlobe: Boolean = false,
    val typingUsers: List<String> = emptyList(),
    val error: String? = null,
    val currentUsername: String = ""
)
