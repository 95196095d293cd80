package de.quaririx.app.data.model

// ── Auth ──────────────────────────────────────────────────────────────────────
data class GuestRequest(
    val name: String,
)
