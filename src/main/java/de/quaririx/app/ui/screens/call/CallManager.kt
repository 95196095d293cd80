package de.quaririx.app.ui.screens.call

import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.remote.ChatSocketService
import de.quaririx.app.data.remote.ChatSocketService.Companion.CALL_ACCEPT
import de.quaririx.app.data.remote.ChatSocketService.Companion.CALL_DECLINE
import de.quaririx.app.data.remote.ChatSocketService.Companion.CALL_END
import de.quaririx.app.data.remote.ChatSocketService.Companion.CALL_INVITE
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Calls reach the partner over the chat socket: the caller sends an invite, the partner an accept
 * or a decline, and either one an end; each event carries the call's CallActionBody.
 */
@Singleton
class CallManager @Inject constructor(
    private val chatSocket: ChatSocketService,
    private val tokenStore: TokenStore,
) {

    /**
     * Null means no call is in progress; endCall sets it back to null.
     */
    private val _call = MutableStateFlow<ActiveCallState?>(null)
    val call: StateFlow<ActiveCallState?> = _call.asStateFlow()

    /** The running call as both apps name it; null whenever _call is. */
    private var action: CallActionBody? = null

    init {
        // On the main thread, like the taps on the call screens.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            chatSocket.callEvents.collect { (event, body) -> onCallEvent(event, body) }
        }
    }

    /** Connects the chat socket, so that calls reach this user while logged in. */
    fun connect() = chatSocket.connect()

    /** On logout: ends a running call and closes the chat socket. */
    fun disconnect() {
        endCall()
        chatSocket.disconnect()
    }

    fun startOutgoingCall(target: String, type: CallType = CallType.VOICE) {
        // The id is "call_" followed by the current wall-clock milliseconds.
        val callId = "call_${System.currentTimeMillis()}"
        _call.value = ActiveCallState(
            callId = callId,
            partnerName = target,
            callType = type,
            state = CallState.OUTGOING
        )
        action = CallActionBody(callId, tokenStore.username.orEmpty(), target, type)
        send(CALL_INVITE)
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
        // No-op when no call exists; id, partner and type are kept. Only the callee's accept is
        // sent; the caller gets here from Accepted, set by the callee's accept.
        if (_call.value?.state == CallState.INCOMING) send(CALL_ACCEPT)
        _call.value = _call.value?.copy(state = CallState.ACTIVE)
    }

    fun endCall() {
        when (_call.value?.state) {
            null -> {}
            CallState.INCOMING -> send(CALL_DECLINE)
            else -> send(CALL_END)
        }
        _call.value = null
        action = null
    }

    private fun send(event: String) {
        action?.let { chatSocket.sendCallEvent(event, it) }
    }

    private fun onCallEvent(event: String, body: CallActionBody) {
        val current = _call.value
        when {
            event == CALL_INVITE -> {
                action = body
                onIncoming(body.callId, body.callerUsername, body.callType)
            }
            // Events of another call than the running one are ignored.
            current == null || current.callId != body.callId -> {}
            event == CALL_ACCEPT -> if (current.state == CallState.OUTGOING) _call.value = current.copy(state = CallState.Accepted)
            else -> {
                _call.value = null
                action = null
            }
        }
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
