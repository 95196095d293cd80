package de.quaririx.app.data.model

// ── Profile ───────────────────────────────────────────────────────────────────
data class ProfileUpdateRequest(
    val display_name: String? = null,
    val bio: String? = null,
    // URL returned by api/upload/image; set alone when only the avatar changes.
    val avatar: String? = null,
)
