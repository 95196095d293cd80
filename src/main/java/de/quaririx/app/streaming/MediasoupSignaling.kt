/*
 * Keeps one Socket.IO connection to the signaling server, authenticated with the stored stream
 * JWT, and turns server pushes into flows: StateFlows hold current values (connection, peers,
 * viewer count, likes, poll, goal, leaderboard, last gifter), and SharedFlows carry one-off events
 * (chat, guest requests, effects). Requests that need an answer go through emitAck, which waits
 * for the connection and then suspends until the acknowledgement or a timeout. Commands that need
 * no answer use a plain emit, which does nothing while no socket exists. connect() has to run
 * before joinRoom or any other request. joinRoom records the room id that outgoing chat messages
 * carry, and disconnect() drops the socket and resets the connection and room state.
 */
package de.quaririx.app.streaming

import android.util.Log
import de.quaririx.app.BuildConfig
import de.quaririx.app.data.local.TokenStore
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Socket.IO client for the streaming signaling flow.
 * Uses JWT auth (set via TokenStore.getStreamJwt()).
 */
@Singleton
class MediasoupSignaling @Inject constructor(
    private val tokenStore: TokenStore
) {
    companion object {
        private const val TAG = "MediasoupSignaling"
        /**
         * Read from BuildConfig, so the server address is fixed at build time.
         */
        private val SERVER_URL = BuildConfig.SIGNALING_URL
    }

    /**
     * Replaced on each connect() and set to null by disconnect(). emitAck and the emit helpers
     * read it at call time, so they always use the latest socket.
     */
    private var socket: Socket? = null

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _isJoined = MutableStateFlow(false)
    val isJoined: StateFlow<Boolean> = _isJoined.asStateFlow()

    /**
     * Replaced as a whole by joinRoom, grown by "peer-joined" and filtered by "peer-left". Ids are
     * not checked for duplicates, so a second "peer-joined" for a listed peerId adds a second
     * entry.
     */
    private val _peers = MutableStateFlow<List<PeerInfo>>(emptyList())
    val peers: StateFlow<List<PeerInfo>> = _peers.asStateFlow()

    /**
     * Written from two sources: the size of the peers list and the "viewer-count" event. Whichever
     * arrives last decides the value.
     */
    private val _viewerCount = MutableStateFlow(0)
    val viewerCount: StateFlow<Int> = _viewerCount.asStateFlow()

    private val _likes = MutableStateFlow(0)
    val likes: StateFlow<Int> = _likes.asStateFlow()

    /**
     * With no replay, an event is not kept while nobody collects. When the 16 buffer slots are
     * full because a collector is slow, tryEmit returns false and the request is lost.
     */
    private val _guestCamRequests = MutableSharedFlow<GuestCamRequest>(extraBufferCapacity = 16)
    val guestCamRequests: SharedFlow<GuestCamRequest> = _guestCamRequests.asSharedFlow()

    private val _guestVoiceRequests = MutableSharedFlow<GuestVoiceRequest>(extraBufferCapacity = 16)
    val guestVoiceRequests: SharedFlow<GuestVoiceRequest> = _guestVoiceRequests.asSharedFlow()

    /**
     * Chat gets the largest buffer (64) because messages can arrive in bursts. Overflow is dropped
     * silently, as with the other event flows.
     */
    private val _chatMessages = MutableSharedFlow<ChatMessage>(extraBufferCapacity = 64)
    val chatMessages: SharedFlow<ChatMessage> = _chatMessages.asSharedFlow()

    // ── Contribution leaderboard (top 3) ────────────────────────────────────
    private val _contributionTop3 = MutableStateFlow<List<ContribEntry>>(emptyList())
    val contributionTop3: StateFlow<List<ContribEntry>> = _contributionTop3.asStateFlow()

    // ── Poll ────────────────────────────────────────────────────────────────
    private val _currentPoll = MutableStateFlow<PollState?>(null)
    val currentPoll: StateFlow<PollState?> = _currentPoll.asStateFlow()

    // ── Goal ────────────────────────────────────────────────────────────────
    private val _currentGoal = MutableStateFlow<GoalState?>(null)
    val currentGoal: StateFlow<GoalState?> = _currentGoal.asStateFlow()

    // ── Effects ─────────────────────────────────────────────────────────────
    private val _luckyResult = MutableSharedFlow<LuckyResult>(extraBufferCapacity = 8)
    val luckyResult: SharedFlow<LuckyResult> = _luckyResult.asSharedFlow()

    private val _guardianEvent = MutableSharedFlow<GuardianEvent>(extraBufferCapacity = 8)
    val guardianEvent: SharedFlow<GuardianEvent> = _guardianEvent.asSharedFlow()

    private val _shoutout = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val shoutout: SharedFlow<String> = _shoutout.asSharedFlow()

    /** Username from the most recent "gift" event. */
    private val _lastGifter = MutableStateFlow<String?>(null)
    /**
     * disconnect() does not clear this, so the value carries over into the next connection.
     */
    val lastGifter: StateFlow<String?> = _lastGifter.asStateFlow()

    private val _giftThanks = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val giftThanks: SharedFlow<String> = _giftThanks.asSharedFlow()

    /**
     * Set by joinRoom even when the join fails, cleared by disconnect(), and sent along with each
     * chat message.
     */
    private var currentRoomId: String? = null

    fun connect() {
        // Returns early only for a connected socket. A socket that is still connecting or
        // reconnecting falls through and is replaced below.
        if (socket?.connected() == true) return
        // Without a stored token, an empty token is sent and the server decides whether to accept
        // it.
        val token = tokenStore.streamJwt.orEmpty()
        val opts = IO.Options().apply {
            // forceNew gives each socket its own connection manager. The socket retries up to 10
            // times, 1 s apart, with a 20 s connect timeout, and uses WebSocket only, with no
            // polling fallback.
            forceNew = true
            reconnection = true
            reconnectionAttempts = 10
            reconnectionDelay = 1000
            timeout = 20_000
            auth = mapOf("token" to token)
            transports = arrayOf("websocket")
        }
        // A socket that is not connected (still connecting or reconnecting) is closed and loses its
        // listeners before it is replaced, so it cannot keep reconnecting and updating the flows.
        socket?.disconnect()
        socket?.off()
        val s = IO.socket(SERVER_URL, opts)
        // These handlers run on Socket.IO's event thread, not the main thread. They only write
        // flow values or call tryEmit, both of which may be called from any thread.
        s.on(Socket.EVENT_CONNECT) {
            Log.d(TAG, "Socket connected")
            _isConnected.value = true
        }
        // A drop also clears isJoined, so after an automatic reconnect the room has to be joined
        // again with joinRoom. The peers list is left as it was.
        s.on(Socket.EVENT_DISCONNECT) { args ->
            Log.d(TAG, "Socket disconnected: ${args.firstOrNull()}")
            _isConnected.value = false
            _isJoined.value = false
        }
        // A failed connect attempt leaves isJoined untouched. The isConnected flag is reset so
        // that emitAck keeps waiting.
        s.on(Socket.EVENT_CONNECT_ERROR) { args ->
            Log.e(TAG, "Socket connect error: ${args.firstOrNull()}")
            _isConnected.value = false
        }
        s.on("peer-joined") { args ->
            val peer = parsePeerEvent(args)
            if (peer != null) {
                // Example: with 3 listed peers, a join makes the list 4 long and sets the viewer
                // count to 4.
                _peers.value = _peers.value + peer
                _viewerCount.value = _peers.value.size
            }
        }
        s.on("peer-left") { args ->
            val peerId = (args.firstOrNull() as? JSONObject)?.optString("peerId")
            if (peerId != null) {
                _peers.value = _peers.value.filter { it.peerId != peerId }
                _viewerCount.value = _peers.value.size
            }
        }
        s.on("viewer-count") { args ->
            _viewerCount.value = (args.firstOrNull() as? JSONObject)?.optInt("count", 0) ?: 0
        }
        s.on("room-likes") { args ->
            _likes.value = (args.firstOrNull() as? JSONObject)?.optInt("likes", 0) ?: 0
        }
        s.on("chat-message") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            // The timestamp is the local time of receipt, not a server time.
            _chatMessages.tryEmit(
                ChatMessage(
                    username = o.optString("username", ""),
                    displayName = o.optString("displayName", ""),
                    message = o.optString("message", ""),
                    timestamp = System.currentTimeMillis()
                )
            )
        }
        s.on("shoutout") { args ->
            val u = (args.firstOrNull() as? JSONObject)?.optString("username", "") ?: ""
            // Blank or missing usernames are ignored, here and in the two handlers below.
            if (u.isNotBlank()) _shoutout.tryEmit(u)
        }
        s.on("gift-thanks") { args ->
            val u = (args.firstOrNull() as? JSONObject)?.optString("gifter", "") ?: ""
            if (u.isNotBlank()) _giftThanks.tryEmit(u)
        }
        s.on("gift") { args ->
            val u = (args.firstOrNull() as? JSONObject)?.optString("username", "") ?: ""
            if (u.isNotBlank()) _lastGifter.value = u
        }
        s.on("contribution-update") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            val arr = o.optJSONArray("top3") ?: return@on
            // Entries that are not objects are skipped. rank falls back to the array index plus
            // one, so a third entry without a rank gets 3 even when an earlier entry was skipped.
            _contributionTop3.value = (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { c ->
                    ContribEntry(
                        rank     = c.optInt("rank", i + 1),
                        username = c.optString("username", "?"),
                        count    = c.optInt("count", 0),
                        medal    = c.optString("medal", "")
                    )
                }
            }
        }
        s.on("poll-started") { args ->
            val p = (args.firstOrNull() as? JSONObject)?.optJSONObject("poll") ?: return@on
            _currentPoll.value = parsePoll(p)
        }
        s.on("poll-update") { args ->
            val p = (args.firstOrNull() as? JSONObject)?.optJSONObject("poll") ?: return@on
            _currentPoll.value = parsePoll(p)
        }
        s.on("poll-ended") { args ->
            val p = (args.firstOrNull() as? JSONObject)?.optJSONObject("poll") ?: return@on
            // An ended poll is kept on screen but always marked inactive, whatever "active" says
            // in the payload.
            _currentPoll.value = parsePoll(p).copy(active = false)
        }
        s.on("goal-update") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            val g = o.optJSONObject("goal")
            // A payload without a "goal" object clears the current goal by setting it to null.
            _currentGoal.value = if (g != null) GoalState(
                text = g.optString("text", ""),
                targetAmount = g.optLong("targetAmount", 0L),
                currentAmount = g.optLong("currentAmount", 0L),
                currency = g.optString("currency", "CREDITS")
            ) else null
        }
        s.on("lucky-result") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            _luckyResult.tryEmit(LuckyResult(
                username = o.optString("username", ""),
                multiplier = o.optInt("multiplier", 1),
                winAmount = o.optLong("winAmount", 0L),
                emoji = o.optString("emoji", "🎰")
            ))
        }
        s.on("guardian-joined") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            _guardianEvent.tryEmit(GuardianEvent(
                username = o.optString("username", ""),
                tier = o.optString("tier", "knight"),
                badge = o.optString("badge", "🛡️")
            ))
        }
        s.on("cam-request") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            _guestCamRequests.tryEmit(
                GuestCamRequest(
                    peerId = o.optString("peerId", ""),
                    username = o.optString("username", "")
                )
            )
        }
        s.on("voice-request") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            _guestVoiceRequests.tryEmit(
                GuestVoiceRequest(
                    peerId = o.optString("peerId", ""),
                    username = o.optString("username", "")
                )
            )
        }
        // The handlers above are registered before connect(), so no early event is missed.
        s.connect()
        socket = s
    }

    /**
     * Only connection and room state is reset. Chat, poll, goal, leaderboard and lastGifter keep
     * their last values.
     */
    fun disconnect() {
        socket?.disconnect()
        socket?.off()
        socket = null
        _isConnected.value = false
        _isJoined.value = false
        _peers.value = emptyList()
        _viewerCount.value = 0
        _likes.value = 0
        currentRoomId = null
        Log.d(TAG, "Disconnected and cleaned up")
    }

    /**
     * Any non-null ack counts as a successful join, even one whose fields report an error. The
     * peers list is replaced only when the ack carries a "peers" array.
     */
    suspend fun joinRoom(roomId: String): JSONObject? {
        currentRoomId = roomId
        val result = emitAck("join-room", JSONObject().put("roomId", roomId))
        if (result != null) {
            _isJoined.value = true
            result.optJSONArray("peers")?.let { arr ->
                val list = mutableListOf<PeerInfo>()
                for (i in 0 until arr.length()) {
                    parsePeerJson(arr.getJSONObject(i))?.let { list.add(it) }
                }
                _peers.value = list
                _viewerCount.value = list.size
            }
        }
        return result
    }

    /**
     * Each of the wrappers below sends one event through emitAck and returns its answer. A null
     * answer means no connection, no reply within the timeout, or a reply that could not be
     * parsed.
     */
    suspend fun getRouterRtpCapabilities(): JSONObject? =
        emitAck("get-router-rtp-capabilities", JSONObject())

    suspend fun createTransport(direction: String): JSONObject? =
        emitAck("create-transport", JSONObject().put("direction", direction))

    suspend fun connectTransport(transportId: String, dtlsParameters: JSONObject): JSONObject? =
        emitAck("connect-transport", JSONObject().put("transportId", transportId).put("dtlsParameters", dtlsParameters))

    suspend fun produce(transportId: String, kind: String, rtpParameters: JSONObject): JSONObject? =
        emitAck("produce", JSONObject().put("transportId", transportId).put("kind", kind).put("rtpParameters", rtpParameters))

    suspend fun consume(transportId: String, producerId: String, rtpCapabilities: JSONObject): JSONObject? =
        emitAck("consume", JSONObject().put("transportId", transportId).put("producerId", producerId).put("rtpCapabilities", rtpCapabilities))

    suspend fun resumeConsumer(consumerId: String): JSONObject? =
        emitAck("resume-consumer", JSONObject().put("consumerId", consumerId))

    // ── Mod actions ──────────────────────────────────────────────────────────
    suspend fun kickPeer(peerId: String): JSONObject? =
        emitAck("kick-peer", JSONObject().put("peerId", peerId))

    suspend fun mutePeer(peerId: String): JSONObject? =
        emitAck("mute-peer", JSONObject().put("peerId", peerId))

    suspend fun banUser(username: String): JSONObject? =
        emitAck("ban-user", JSONObject().put("username", username))

    /**
     * Guest cam and voice requests arrive through guestCamRequests and guestVoiceRequests. The
     * grant and deny calls below answer them by peerId.
     */
    suspend fun setGuestMode(enabled: Boolean): JSONObject? =
        emitAck("set-guest-mode", JSONObject().put("enabled", enabled))

    suspend fun grantCam(peerId: String): JSONObject? =
        emitAck("grant-cam", JSONObject().put("peerId", peerId))

    suspend fun denyCam(peerId: String): JSONObject? =
        emitAck("deny-cam", JSONObject().put("peerId", peerId))

    suspend fun grantVoice(peerId: String): JSONObject? =
        emitAck("grant-voice", JSONObject().put("peerId", peerId))

    suspend fun addBadword(word: String): JSONObject? =
        emitAck("add-badword", JSONObject().put("word", word))

    suspend fun removeBadword(word: String): JSONObject? =
        emitAck("remove-badword", JSONObject().put("word", word))

    suspend fun getAdsConfig(): JSONObject? =
        emitAck("get-ads-config", JSONObject())

    suspend fun updateAd(slotId: String, config: JSONObject): JSONObject? =
        emitAck("update-ad", JSONObject().put("slotId", slotId).put("config", config))

    suspend fun banSubnet(subnet: String): JSONObject? =
        emitAck("ban-subnet", JSONObject().put("subnet", subnet))

    suspend fun unbanSubnet(subnet: String): JSONObject? =
        emitAck("unban-subnet", JSONObject().put("subnet", subnet))

    suspend fun getSecurityStatus(): JSONObject? =
        emitAck("get-security-status", JSONObject())

    suspend fun getPeers(): JSONObject? =
        emitAck("get-peers", JSONObject())

    suspend fun getInviteCode(): JSONObject? =
        emitAck("get-invite-code", JSONObject())

    /**
     * The caller's JSONObject is sent unchanged as the payload, both here and in stopRestream.
     */
    suspend fun startRestream(target: JSONObject): JSONObject? =
        emitAck("start-restream", target)

    suspend fun stopRestream(target: JSONObject): JSONObject? =
        emitAck("stop-restream", target)

    // ── Chat send ───────────────────────────────────────────────────────────
    fun sendChatMessage(message: String) {
        // Before joinRoom, currentRoomId is null, and org.json's put with a null value removes the
        // key, so the message is then sent without a roomId.
        socket?.emit("chat-message", JSONObject().apply {
            put("message", message)
            put("roomId", currentRoomId)
        })
    }

    /**
     * Broadcaster: open a new viewer poll.
     */
    fun emitCreatePoll(question: String, options: List<String>, durationSeconds: Int = 60) {
        // Options are sent in list order, and the poll that comes back through parsePoll keeps
        // that order.
        val arr = org.json.JSONArray().apply { options.forEach { put(it) } }
        socket?.emit(
            "create-poll",
            JSONObject()
                .put("question", question)
                .put("options", arr)
                .put("durationSeconds", durationSeconds)
        )
    }

    /** Broadcaster: end the active poll. */
    fun emitEndPoll() {
        socket?.emit("end-poll", JSONObject())
    }

    /** Broadcaster: set new goal. */
    fun emitSetGoal(text: String, targetAmount: Long, currency: String = "CREDITS") {
        socket?.emit("set-goal", JSONObject()
            .put("text", text)
            .put("targetAmount", targetAmount)
            .put("currency", currency))
    }

    fun emitClearGoal() { socket?.emit("clear-goal", JSONObject()) }

    // ── Battle invite ───────────────────────────────────────────────────────
    fun emitBattleRequest(targetUsername: String) {
        socket?.emit("battle-request", JSONObject().put("targetUsername", targetUsername))
    }

    // ── Shoutout / gift-thanks helpers ──────────────────────────────────────
    fun emitShoutout(username: String) {
        socket?.emit("shoutout", JSONObject().put("username", username))
    }

    fun emitGiftThanks(gifterUsername: String) {
        socket?.emit("gift-thanks", JSONObject().put("gifter", gifterUsername))
    }

    /** Sets the room password; null is sent as an empty password. */
    fun emitSetPassword(password: String?) {
        // A null password is turned into "" so that the key is always present.
        socket?.emit(
            "set-room-password",
            JSONObject().put("password", password.orEmpty())
        )
    }

    /**
     * A missing "options" array gives an empty list. A non-object entry still becomes an option
     * with empty text and 0 votes, unlike the leaderboard, which skips such entries. A missing
     * endsAt becomes 0.
     */
    private fun parsePoll(json: JSONObject): PollState {
        val arr = json.optJSONArray("options")
        val opts = if (arr != null) (0 until arr.length()).map { i ->
            val o = arr.optJSONObject(i)
            PollOption(text = o?.optString("text") ?: "", votes = o?.optInt("votes") ?: 0)
        } else emptyList()
        return PollState(
            question = json.optString("question", ""),
            options = opts,
            active = json.optBoolean("active", false),
            endsAt = json.optLong("endsAt", 0L)
        )
    }

    /**
     * Emits [event] with an acknowledgement and suspends until the server answers. A call made
     * while the socket is still connecting (right after connect()) first waits for the connection.
     * Returns null when the socket is not connected within the connect timeout, no answer comes
     * within 20 s (e.g. the connection dropped after the emit) or the answer can't be parsed.
     */
    private suspend fun emitAck(event: String, data: JSONObject): JSONObject? {
        // The wait runs only when a socket exists, and its result is ignored; the connected()
        // check below makes the decision. Together with the second timeout, a call can take up to
        // 40 s, for example 20 s waiting to connect and 20 s waiting for the ack.
        if (socket != null) withTimeoutOrNull(20_000) { isConnected.first { it } }
        return withTimeoutOrNull(20_000) { suspendCancellableCoroutine { cont ->
            val s = socket
            // The socket is read again because disconnect() may have cleared it during the wait.
            if (s == null || !s.connected()) {
                Log.e(TAG, "emitAck($event): socket not connected")
                cont.resume(null) { }
                return@suspendCancellableCoroutine
            }
            s.emit(event, arrayOf(data), Ack { args ->
                try {
                    // The ack is normalised into an object. No arguments give {}, which counts as
                    // success. A JSON string is parsed, and a number such as 5 becomes {"data":5}.
                    // A string that is not valid JSON throws and leads to null below.
                    val r = when {
                        args.isEmpty() -> JSONObject()
                        args[0] is JSONObject -> args[0] as JSONObject
                        args[0] is String -> JSONObject(args[0] as String)
                        else -> JSONObject().put("data", args[0])
                    }
                    Log.d(TAG, "emitAck($event) -> ${r.toString().take(200)}")
                    // The lambda passed with resume does nothing when the coroutine has already
                    // been cancelled.
                    cont.resume(r) { }
                } catch (e: Exception) {
                    Log.e(TAG, "emitAck($event) parse error", e)
                    cont.resume(null) { }
                }
            })
            // Cancelling (also by the 20 s timeout) only logs here. An ack that arrives after
            // cancellation is ignored by the continuation, and the server still receives the event.
            cont.invokeOnCancellation { Log.w(TAG, "emitAck($event) cancelled") }
        } }
    }

    /**
     * Returns null when the first argument is not a JSONObject, so the peer-joined handler ignores
     * such events.
     */
    private fun parsePeerEvent(args: Array<Any?>): PeerInfo? {
        val o = args.firstOrNull() as? JSONObject ?: return null
        return parsePeerJson(o)
    }

    /**
     * Missing fields default to empty strings or false, so a peer without an id is still added
     * with an empty peerId.
     */
    private fun parsePeerJson(json: JSONObject): PeerInfo? = try {
        PeerInfo(
            peerId = json.optString("peerId", ""),
            username = json.optString("username", ""),
            displayName = json.optString("displayName", ""),
            isMuted = json.optBoolean("isMuted", false),
            hasCam = json.optBoolean("hasCam", false),
            isMod = json.optBoolean("isMod", false)
        )
    } catch (e: Exception) {
        Log.e(TAG, "parsePeerJson error", e)
        null
    }
}
