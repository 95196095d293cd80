package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

// ── Auth ──────────────────────────────────────────────────────────────────────
data class RegisterRequest(
    val username: String,
    val password: String,
    @SerializedName("password_confirm") val confirmPassword: String,
    val email: String,
    val birthdate: String,
)
