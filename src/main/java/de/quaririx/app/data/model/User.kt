/*
 * Models a user account read from JSON, mapping snake_case keys through SerializedName; helper
 * methods derive a shown name and an absolute avatar URL.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can build it with none given; giftSplitRate defaults to
 * 0.80, not zero.
 */
data class User(
    val id: Int = 0,
    val username: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    val email: String = "",
    val avatar: String? = null,
    val bio: String? = null,
    @SerializedName("stream_key") val streamKey: String? = null,
    @SerializedName("is_admin") val isAdmin: Boolean = false,
    @SerializedName("is_verified") val isVerified: Boolean = false,
    @SerializedName("verified_type") val verifiedType: String? = null,
    @SerializedName("streamer_rank") val streamerRank: String? = null,
    @SerializedName("gift_split_rate") val giftSplitRate: Double = 0.80,
    @SerializedName("birthdate") val birthdate: String? = null,
    @SerializedName("totp_enabled") val totpEnabled: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
) {
    /** Anzeigename mit Fallback auf Benutzername */
    fun getEffectiveDisplayName(): String = displayName?.takeIf { it.isNotBlank() } ?: username

    /** Vollständige Avatar-URL */
    fun getAvatarUrl(): String? = avatar?.let {
        if (it.startsWith("http")) it else "https://app.streamhost.example$it"
    }
}
