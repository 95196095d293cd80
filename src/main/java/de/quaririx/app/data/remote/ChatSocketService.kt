/*
 * Keeps one Socket.io connection to the chat server, opened with the stored stream JWT, and turns
 * its incoming events into hot flows that any number of collectors can observe. connect() builds a
 * fresh socket, registers one listener per event name and only then connects. disconnect() removes
 * the socket and its listeners, after which the send methods do nothing. Each listener reads the
 * first event argument as a JSON object and pushes the result with tryEmit, so a malformed payload
 * is silently dropped. Outgoing typing, read and call events go out through the same socket.
 */
package de.quaririx.app.data.remote

import com.google.gson.Gson
import de.quaririx.app.BuildConfig
import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.model.DMMessage
import de.quaririx.app.ui.screens.call.CallActionBody
import de.quaririx.app.ui.screens.call.CallType
import io.socket.client.IO
import io.socket.client.Socket
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

/**
 * Hält eine einzige Socket.io Verbindung zum Chat-Server.
 * Stellt die eingehenden Events (Nachrichten, Tippen, Online-Status, Lesebestätigungen, Anrufe) als Flows bereit.
 */
@Singleton
class ChatSocketService @Inject constructor(
    private val tokenStore: TokenStore
) {
    /**
     * Null before the first connect(), after disconnect(), when no JWT is stored, or when building
     * the socket threw; every emit uses a safe call, so while it is null sends are skipped.
     */
    private var socket: Socket? = null
    /** The stream JWT [socket] was opened with. */
    private var socketJwt: String? = null

    /**
     * Has no replay and 64 extra buffer slots, so tryEmit never suspends the socket thread. An
     * event that arrives with no collector is lost, and one that arrives while a slow collector's
     * buffer is full is dropped.
     */
    private val _incomingMessages = MutableSharedFlow<DMMessage>(extraBufferCapacity = 64)
    val incomingMessages: Flow<DMMessage> = _incomingMessages.asSharedFlow()

    private val _typingUsers = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val typingUsers: Flow<String> = _typingUsers.asSharedFlow()

    /**
     * Each item is a username with its online flag; a payload without an online field counts as
     * offline.
     */
    private val _onlineStatus = MutableSharedFlow<Pair<String, Boolean>>(extraBufferCapacity = 64)
    val onlineStatus: Flow<Pair<String, Boolean>> = _onlineStatus.asSharedFlow()

    private val _readReceipts = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val readReceipts: Flow<String> = _readReceipts.asSharedFlow()

    /** Call events (CALL_EVENTS) from the partner's app: the event's name and its body. */
    private val _callEvents = MutableSharedFlow<Pair<String, CallActionBody>>(extraBufferCapacity = 64)
    val callEvents: Flow<Pair<String, CallActionBody>> = _callEvents.asSharedFlow()

    private val gson = Gson()

    fun connect() {
        // Returns early only while the socket is connected with the stored JWT. Any other socket
        // (still connecting, reconnecting, or opened with another JWT, the user before a logout) is
        // closed first and then replaced by a new one.
        if (socket?.connected() == true && socketJwt == tokenStore.streamJwt) return
        disconnect()
        // Without a stored JWT the old socket is already gone and no new one is opened, so a
        // logged-out user ends with socket null.
        val jwt = tokenStore.streamJwt ?: return

        // forceNew gives this socket its own manager instead of a cached one for the same URL. It
        // retries up to 10 reconnects 2 s apart and sends the token in the handshake auth payload.
        // It uses only websocket, so there is no long-polling fallback.
        val opts = IO.Options().apply {
            forceNew            = true
            reconnection        = true
            reconnectionAttempts = 10
            reconnectionDelay   = 2000L
            timeout             = 10_000L
            auth                = mapOf("token" to jwt)
            transports          = arrayOf("websocket")
            path = "/chat/socket.io/"
        }

        try {
            // IO.socket can throw for a malformed URL; the catch below then leaves socket null, as
            // disconnect() set it.
            val s = IO.socket(BuildConfig.CHAT_SOCKET_URL, opts)
            s.on(Socket.EVENT_CONNECT) { /* verbunden */ }
            // Listeners are registered before connect(), so no event from the start of the
            // connection is missed.
            s.on("dm.received") { args ->
                if (args.isNotEmpty()) {
                    try {
                        val json = args[0] as JSONObject
                        val msg = gson.fromJson(json.toString(), DMMessage::class.java)
                        _incomingMessages.tryEmit(msg)
                    } catch (_: Exception) {}
                }
            }
            s.on("dm.read") { args ->
                if (args.isNotEmpty()) {
                    try {
                        val json = args[0] as JSONObject
                        val username = json.optString("username", "")
                        if (username.isNotEmpty()) _readReceipts.tryEmit(username)
                    } catch (_: Exception) {}
                }
            }
            s.on("typing") { args ->
                if (args.isNotEmpty()) {
                    try {
                        val json = args[0] as JSONObject
                        val username = json.optString("username", "")
                        if (username.isNotEmpty()) _typingUsers.tryEmit(username)
                    } catch (_: Exception) {}
                }
            }
            s.on("online-status") { args ->
                if (args.isNotEmpty()) {
                    try {
                        val json = args[0] as JSONObject
                        val username = json.optString("username", "")
                        val online = json.optBoolean("online", false)
                        if (username.isNotEmpty()) _onlineStatus.tryEmit(Pair(username, online))
                    } catch (_: Exception) {}
                }
            }
            // Registers one listener per call event name; each lambda captures its own event, so
            // an emitted pair carries the name it arrived under, for example call.accept.
            for (event in CALL_EVENTS) {
                s.on(event) { args ->
                    if (args.isNotEmpty()) {
                        try {
                            // A body without callId, or with an unknown call type, is dropped.
                            val json = args[0] as JSONObject
                            // callerUsername and partnerUsername default to empty strings, and a
                            // missing callType falls back to VOICE.
                            val body = CallActionBody(
                                callId = json.getString("callId"),
                                callerUsername = json.optString("callerUsername", ""),
                                partnerUsername = json.optString("partnerUsername", ""),
                                callType = CallType.valueOf(json.optString("callType", CallType.VOICE.name)),
                            )
                            _callEvents.tryEmit(Pair(event, body))
                        } catch (_: Exception) {}
                    }
                }
            }
            s.connect()
            // Stored only after connect() was called, together with the JWT that the early-return
            // check in connect() compares against.
            socket = s
            socketJwt = jwt
        } catch (_: Exception) {}
    }

    fun disconnect() {
        socket?.disconnect()
        // off() with no arguments removes every listener, so the old socket no longer feeds the
        // flows once a new one replaces it.
        socket?.off()
        socket = null
    }

    fun sendTyping(toUsername: String) {
        socket?.emit("typing", JSONObject().apply { put("to", toUsername) })
    }

    fun markRead(username: String) {
        socket?.emit("dm.read", JSONObject().apply { put("username", username) })
    }

    /** Sends one of CALL_EVENTS; the server hands it to whichever of caller and partner is not this user. */
    fun sendCallEvent(event: String, body: CallActionBody) {
        // The body goes through Gson first, so the JSON keys follow CallActionBody's Gson field
        // names, and then into a JSONObject that Socket.io can send.
        socket?.emit(event, JSONObject(gson.toJson(body)))
    }

    companion object {
        const val CALL_INVITE = "call.invite"
        const val CALL_ACCEPT = "call.accept"
        const val CALL_DECLINE = "call.decline"
        const val CALL_END = "call.end"
        /**
         * Used both to register the incoming listeners in connect() and as the event names that
         * sendCallEvent expects.
         */
        val CALL_EVENTS = listOf(CALL_INVITE, CALL_ACCEPT, CALL_DECLINE, CALL_END)
    }
}
