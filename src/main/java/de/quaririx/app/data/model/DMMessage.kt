package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class DMMessage(
    val id: Int = 0,
    @SerializedName("sender_id") val senderId: Int = 0,
    val content: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("read_at") val readAt: String? = null,  // null = ungelesen
    val author: DMAuthor? = null
) {
    /**
     * The server's DM JSON has no type or image field: an image DM (api/dm/upload) carries the
     * uploaded file's URL as its whole content.
     */
    val type: String get() = if (Regex("""(https?://[^/\s]+)?/uploads/[^/\s]+""").matches(content)) "image" else "text"
    val imageUrl: String? get() = content.takeIf { type == "image" }
    val fromUsername: String get() = author?.username ?: ""
    val isRead: Boolean get() = readAt != null
}
