package de.quaririx.app.ui.screens.call

/**
 * Only callId is required; both usernames default to empty strings.
 */
data class CallActionBody(
    val callId: String,
    val callerUsername: String = "",
    val partnerUsername: String = ""
)
