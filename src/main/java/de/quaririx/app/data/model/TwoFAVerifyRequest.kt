package de.quaririx.app.data.model

/** The six-digit code from the authenticator app; sent as {"code": …}. */
data class TwoFAVerifyRequest(
    val code: String,
)
