/*
 * Holds one emoji reaction on a message, as read from JSON by Gson.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class MessageReaction(
    val emoji: String = "",
    val count: Int = 0,
    @SerializedName("reacted_by_me") val reactedByMe: Boolean = false,
    val users: List<String> = emptyList(),
)
