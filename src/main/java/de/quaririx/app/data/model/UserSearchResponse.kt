package de.quaririx.app.data.model

// ── Benutzer ───────────────────────────────────────────────────────────────

data class UserSearchResponse(
    val users: List<PublicUserProfile> = emptyList(),
)
