package de.quaririx.app.ui.screens.call

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class CallManager @Inject constructor() {

    /**
     * Null means no call is in progress; endCall sets it back to null.
     */
    private val _call = MutableStateFlow<ActiveCallState?>(null)
    val call: StateFlow<ActiveCallState?> = _call.asStateFlow()

    fun startOutgoingCall(target: String, type: CallType = CallType.VOICE) {
        // The id is "call_" followed by the current wall-clock milliseconds.
        val callId = "call_${System.currentTimeMillis()}"
        _call.value = ActiveCallState(
            callId = callId,
            partnerName = target,
            callType = type,
            state = CallState.OUTGOING
        )
    }

    fun onIncoming(callId: String, from: String, type: CallType = CallType.VOICE) {
        // Replaces any existing call, whatever its state.
        _call.value = ActiveCallState(
            callId = callId,
            partnerName = from,
            callType = type,
            state = CallState.INCOMING
        )
    }

    fun onAccepted() {
        // No-op when no call exists; id, partner and type are kept.
        _call.value = _call.value?.copy(state = CallState.ACTIVE)
    }

    fun endCall() {
        _call.value = null
    }

    /**
     * Adds one second per call and only while ACTIVE, so it must be invoked once a second.
     */
    fun tickDuration() {
        val current = _call.value
        if (current != null && current.state == CallState.ACTIVE) {
            _call.value = current.copy(durationSecs = current.durationSecs + 1)
        }
    }
}
