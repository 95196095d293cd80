package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

// ── Streams ───────────────────────────────────────────────────────────────────

data class StreamStartRequest(
    val title: String,
    val category: String = "normal",
    @SerializedName("content_rating") val contentRating: String = "0"
)
