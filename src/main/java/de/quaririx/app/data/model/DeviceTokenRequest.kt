package de.quaririx.app.data.model

// ── Device-Token ──────────────────────────────────────────────────────────

data class DeviceTokenRequest(
    val token:    String,
    val platform: String = "android"
)
