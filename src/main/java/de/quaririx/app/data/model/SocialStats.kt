package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

// ── Social ────────────────────────────────────────────────────────────────────

data class SocialStats(
    val followers: Int = 0,
    val following: Int = 0,
    val likes: Int = 0,
    @SerializedName("is_following") val isFollowing: Boolean = false
)
