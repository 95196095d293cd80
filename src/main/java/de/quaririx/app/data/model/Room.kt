/*
 * Holds one room decoded from snake_case JSON, with defaults for omitted fields, and derives
 * display values from it: a name fallback, absolute avatar and watch links, and icon or label
 * strings.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class Room(
    val id: String = "",
    val username: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    val avatar: String? = null,
    @SerializedName("is_live") val isLive: Boolean = false,
    @SerializedName("viewer_count") val viewerCount: Int = 0,
    val title: String? = null,
    val category: String = "normal",
    @SerializedName("category_label") val categoryLabel: String? = null,
    val rating: String = "FSK0",
    val likes: Int = 0,
    @SerializedName("is_verified") val isVerified: Boolean = false,
    @SerializedName("verified_type") val verifiedType: String? = null,
    @SerializedName("streamer_rank") val streamerRank: String? = null,
    @SerializedName("started_at") val startedAt: String? = null,
) {
    /**
     * A null, empty or whitespace-only display name falls back to username, e.g. displayName "  "
     * with username "u1" gives "u1".
     */
    val effectiveDisplayName: String
        get() = displayName?.takeIf { it.isNotBlank() } ?: username

    // Relative avatar paths are resolved against the app host
    val avatarUrl: String?
        get() = avatar?.let { if (it.startsWith("http")) it else "https://app.streamhub.example$it" }

    val watchUrl: String
        get() = "https://app.streamhub.example/watch?room=$username"

    /**
     * Unmatched categories, including the default "normal", give an empty string.
     */
    fun categoryIcon(): String = when (category) {
        "fsk18" -> "🔞"
        "battle" -> "⚔️"
        "sport" -> "⚽"
        "cooking" -> "🍳"
        else -> ""
    }

    /**
     * Only FSK12, FSK16 and FSK18 get a label, so the default FSK0 gives an empty string.
     */
    fun ratingLabel(): String = when (rating) {
        "FSK18" -> "18+"
        "FSK16" -> "16+"
        "FSK12" -> "12+"
        else -> ""
    }

    /**
     * Unlike the two mappers above, a null or unmatched rank still gives the anchor icon, not an
     * empty string.
     */
    fun streamerRankIcon(): String = when (streamerRank) {
        "kapitaen" -> "🏴‍☠️"
        "rudermann" -> "🚣"
        else -> "⚓"
    }
}
