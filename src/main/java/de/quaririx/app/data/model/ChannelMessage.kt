/*
 * Maps a chat message from JSON, with two getters that pick the name to show and build an absolute
 * avatar address.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class ChannelMessage(
    val id: Int = 0,
    @SerializedName("channel_id") val channelId: Int = 0,
    val username: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    val avatar: String? = null,
    val content: String = "",
    val type: String = "text",
    @SerializedName("image_url") val imageUrl: String? = null,
    val reactions: List<MessageReaction> = emptyList(),
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("is_edited") val isEdited: Boolean = false
) {
    /**
     * Falls back to username when displayName is null, empty or only whitespace.
     */
    val effectiveDisplayName: String
        get() = displayName?.takeIf { it.isNotBlank() } ?: username

    // Relative avatar paths are resolved against the server host.
    val avatarUrl: String?
        get() = avatar?.let {
            // Values starting with "http" are kept unchanged, and a null avatar stays null. Others
            // are appended with no separator, so "/a.png" needs its leading slash.
            if (it.startsWith("http")) it else "https://app-server.example$it"
        }
}
