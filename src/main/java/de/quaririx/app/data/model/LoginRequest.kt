package de.quaririx.app.data.model

// ── Auth ──────────────────────────────────────────────────────────────────────
data class LoginRequest(
    val username: String,
    val password: String,
)
