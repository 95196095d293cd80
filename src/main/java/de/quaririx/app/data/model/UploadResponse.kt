package de.quaririx.app.data.model

// ── Generic ───────────────────────────────────────────────────────────────────

data class UploadResponse(
    val url: String = "",
    val path: String = "",
    val success: Boolean = false
)
