/*
 * Request body that sends content to a numeric channel_id, with type defaulting to "text".
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    @SerializedName("channel_id") val channelId: Int,
    val content: String,
    val type: String = "text",
)
