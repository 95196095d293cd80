package de.quaririx.app.ui.screens.call

/**
 * The body of every call event on the chat socket. Only callId is required; both usernames default
 * to empty strings, the type to a voice call.
 */
data class CallActionBody(
    val callId: String,
    val callerUsername: String = "",
    val partnerUsername: String = "",
    val callType: CallType = CallType.VOICE
)
