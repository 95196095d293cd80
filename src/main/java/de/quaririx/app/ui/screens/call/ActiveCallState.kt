/*
 * One call's id, partner, type, state and elapsed seconds, defaulting to an empty outgoing voice
 * call.
 */
package de.quaririx.app.ui.screens.call

data class ActiveCallState(
    val callId: String = "",
    val partnerName: String = "",
    val callType: CallType = CallType.VOICE,
    val state: CallState = CallState.OUTGOING,
    val durationSecs: Long = 0
)
