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
     * These getters have no backing field, so Gson never fills them: every message is "text" with
     * no image.
     */
    val type: String get() = "text"
    val imageUrl: String? get() = null
    val fromUsername: String get() = author?.username ?: ""
    val isRead: Boolean get() = readAt != null
}
