/*
 * Maps a channel record from JSON, with @SerializedName linking snake_case keys such as
 * community_id to camelCase properties.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class Channel(
    val id: Int = 0,
    val name: String = "",
    val type: String = "text",
    @SerializedName("community_id") val communityId: Int = 0,
    @SerializedName("unread_count") val unreadCount: Int = 0
)
