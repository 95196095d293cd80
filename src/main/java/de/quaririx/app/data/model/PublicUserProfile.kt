/*
 * Gson-mapped public user profile with derived name and avatar values for display.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

// ── Public User ───────────────────────────────────────────────────────────────

data class PublicUserProfile(
    val id: Int = 0,
    val username: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    val avatar: String? = null,
    @SerializedName("is_verified") val isVerified: Boolean = false,
    @SerializedName("verified_type") val verifiedType: String? = null,
    @SerializedName("is_following") val isFollowing: Boolean = false,
) {
    /**
     * A null, empty or blank display name falls back to username, so " " shows the username.
     */
    val effectiveDisplayName get() = displayName?.takeIf { it.isNotBlank() } ?: username
    // Relative avatar paths are resolved against the app host
    val avatarUrl get() = avatar?.let { if (it.startsWith("http")) it else "https://app.example$it" }
}
