package de.quaririx.app.data.model

// ── Profile ───────────────────────────────────────────────────────────────────
data class ProfileUpdateRequest(
    val display_name: String? = null,
    val bio: String? = null,
)
