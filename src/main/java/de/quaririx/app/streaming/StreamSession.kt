package de.quaririx.app.streaming

import android.util.Log
import de.quaririx.app.data.model.StreamStartRequest
import de.quaririx.app.data.remote.StreamApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class StreamSession @Inject constructor(
    private val api: StreamApiService,
    val webRTC: WebRTCManager,
    val signaling: MediasoupSignaling
) {
    companion object {
        private const val TAG = "StreamSession"
    }

    enum class StreamState { IDLE, CONNECTING, LIVE, ERROR, ENDED }

    private val _state = MutableStateFlow(StreamState.IDLE)
    val state: StateFlow<StreamState> = _state.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _streamDuration = MutableStateFlow(0L)
    val streamDuration: StateFlow<Long> = _streamDuration.asStateFlow()

    val viewerCount: StateFlow<Int> = signaling.viewerCount
    val likes: StateFlow<Int> = signaling.likes

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so the timer and later
     * goLive calls still run.
     */
    private var scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var durationJob: Job? = null

    private var roomId: String? = null
    private var sendTransportId: String? = null

    /** Set by the host screen's route: the host is on the host screen, and what it streams. */
    var joined: Boolean = false
    var streamTitle: String = ""
    var streamCategory: String = "normal"
    var broadcastRating: String = "FSK0"

    /**
     * This returns at once. The outcome is reported only through state and error.
     */
    fun startGoLive(title: String, category: String, rating: String) {
        scope.launch {
            goLive(title, category, rating)
        }
    }

    private suspend fun goLive(title: String, category: String, rating: String) {
        // Only LIVE and CONNECTING block a new attempt, so a session left in ERROR or ENDED can go
        // live again without calling reset first.
        if (_state.value == StreamState.LIVE || _state.value == StreamState.CONNECTING) return

        _state.value = StreamState.CONNECTING
        _error.value = null

        try {
            // Step 1: Start stream via API
            Log.d(TAG, "Step 1: Starting stream via API...")
            // "FSK16" becomes "16" and "FSK" becomes "" and then "0". A value without the prefix,
            // such as "12", passes through unchanged.
            val fskCode = rating.removePrefix("FSK")
            val ratingNum = fskCode.ifEmpty { "0" }
            val streamResponse = api.startStreamWithRating(
                StreamStartRequest(title, category, ratingNum)
            )
            if (!streamResponse.isSuccessful) {
                throw Exception("API error: ${streamResponse.code()} ${streamResponse.errorBody()?.string()}")
            }
            val streamData = streamResponse.body()
                ?: throw Exception("Empty API response")

            roomId = streamData.roomId
            Log.d(TAG, "Step 1 done: roomId=${streamData.roomId}")

            // Step 2: Initialize WebRTC
            Log.d(TAG, "Step 2: Initializing WebRTC...")
            webRTC.initialize()
            webRTC.startLocalMedia()
            Log.d(TAG, "Step 2 done: local media started")

            // Step 3: Connect signaling & join room
            Log.d(TAG, "Step 3: Connecting signaling...")
            signaling.connect()

            // Wait for the signaling connection. A timeout is a failure like the others below (a
            // TimeoutCancellationException would pass the catch as a cancellation).
            withTimeoutOrNull(30000) {
                while (!signaling.isConnected.value) {
                    delay(100)
                }
            } ?: throw Exception("Signaling connection timed out")

            val joinResult = signaling.joinRoom(streamData.roomId)
                ?: throw Exception("Failed to join room")
            Log.d(TAG, "Step 3 done: joined room ${streamData.roomId}")

            // Step 4: Get router RTP capabilities
            Log.d(TAG, "Step 4: Getting router RTP capabilities...")
            val rtpCaps = signaling.getRouterRtpCapabilities()
                ?: throw Exception("Failed to get router capabilities")
            Log.d(TAG, "Step 4 done: got router caps")

            // Step 5: Create send transport
            Log.d(TAG, "Step 5: Creating send transport...")
            val transportInfo = signaling.createTransport("send")
                ?: throw Exception("Failed to create send transport")
            // optString returns "" when "id" is absent, so sendTransportId is never null after
            // this line and the !! uses below cannot throw.
            sendTransportId = transportInfo.optString("id")
            Log.d(TAG, "Step 5 done: transport=${sendTransportId}")

            // Step 6: Create PeerConnection & offer
            Log.d(TAG, "Step 6: Creating PeerConnection + offer...")
            webRTC.createPeerConnection()
            val offer = webRTC.createOffer()
                ?: throw Exception("Failed to create offer")
            webRTC.setLocalDescription(offer)

            // Step 7: Connect transport
            Log.d(TAG, "Step 7: Connecting transport...")
            // This one offer SDP supplies the DTLS parameters and both the audio and video RTP
            // parameters, so all of them describe the same local description.
            val sdp = offer.description
            val dtls = webRTC.getDtlsParameters(sdp)
            val dtlsJson = JSONObject().apply {
                put("role", dtls.role)
                put("fingerprints", JSONArray().apply {
                    dtls.fingerprints.forEach { fp ->
                        put(JSONObject().apply {
                            put("algorithm", fp.algorithm)
                            put("value", fp.value)
                        })
                    }
                })
            }
            // The transport is connected with the DTLS role and fingerprints before any producer
            // is created on it.
            signaling.connectTransport(sendTransportId!!, dtlsJson)
            Log.d(TAG, "Step 7 done: transport connected")

            // Step 8: Produce audio
            Log.d(TAG, "Step 8: Producing audio...")
            val audioRtp = webRTC.extractRtpParameters(sdp, "audio")
            val audioRtpJson = rtpParametersToJson(audioRtp)
            val audioResult = signaling.produce(sendTransportId!!, "audio", audioRtpJson)
            // A null produce result is only logged. It does not throw, so the session still
            // reaches LIVE.
            Log.d(TAG, "Step 8 done: audio producerId=${audioResult?.optString("id")}")

            // Step 9: Produce video
            Log.d(TAG, "Step 9: Producing video...")
            val videoRtp = webRTC.extractRtpParameters(sdp, "video")
            val videoRtpJson = rtpParametersToJson(videoRtp)
            val videoResult = signaling.produce(sendTransportId!!, "video", videoRtpJson)
            Log.d(TAG, "Step 9 done: video producerId=${videoResult?.optString("id")}")

            _state.value = StreamState.LIVE
            startDurationTimer()
            Log.d(TAG, "STREAM IS LIVE!")

        } catch (e: CancellationException) {
            throw e // endStream cancelled the attempt: its state stays
        } catch (e: Exception) {
            Log.e(TAG, "goLive failed", e)
            // Camera, microphone and signalling started above are released at once, not only
            // when the host leaves the error.
            releaseMediaAndSignaling()
            _error.value = e.message ?: "Stream konnte nicht gestartet werden"
            _state.value = StreamState.ERROR
        }
    }

    /**
     * The stream duration is kept after ending so the final value stays readable. Only reset sets
     * it back to 0.
     */
    fun endStream() {
        // Also cancels a goLive still connecting, so it cannot start media after this.
        scope.coroutineContext.cancelChildren()
        durationJob?.cancel()
        durationJob = null

        releaseMediaAndSignaling()

        _state.value = StreamState.ENDED
        Log.d(TAG, "Stream ended after ${_streamDuration.value}s")
    }

    private fun releaseMediaAndSignaling() {
        webRTC.stopLocalMedia()
        webRTC.dispose()
        signaling.disconnect()
    }

    /**
     * This clears state and ids only. It does not stop media or disconnect signaling.
     */
    fun reset() {
        durationJob?.cancel()
        durationJob = null
        _state.value = StreamState.IDLE
        _error.value = null
        _streamDuration.value = 0
        roomId = null
        sendTransportId = null
    }

    fun toggleMic() {
        webRTC.toggleMic()
    }

    fun toggleCamera() {
        webRTC.toggleCamera()
    }

    fun switchCamera() {
        webRTC.switchCamera()
    }

    val isMicMuted: StateFlow<Boolean> = webRTC.isMicMuted
    val isCamOff: StateFlow<Boolean> = webRTC.isCamOff

    /**
     * The counter is in whole seconds. The first tick comes 1 s after LIVE, and a restart zeroes
     * it.
     */
    private fun startDurationTimer() {
        durationJob?.cancel()
        _streamDuration.value = 0
        durationJob = scope.launch {
            while (isActive) {
                delay(1000)
                _streamDuration.value += 1
            }
        }
    }

    private fun rtpParametersToJson(params: WebRTCManager.RtpParameters): JSONObject {
        val codecsArr = JSONArray().apply {
            params.codecs.forEach { codec ->
                put(JSONObject().apply {
                    put("mimeType", codec.mimeType)
                    put("payloadType", codec.payloadType)
                    put("clockRate", codec.clockRate)
                    // If channels is null, the key is left out instead of being written.
                    codec.channels?.let { put("channels", it) }
                    val paramsObj = JSONObject()
                    codec.parameters.forEach { (k, v) -> paramsObj.put(k, v) }
                    put("parameters", paramsObj)
                })
            }
        }
        val headerExtArr = JSONArray().apply {
            params.headerExtensions.forEach { ext ->
                put(JSONObject().apply {
                    put("uri", ext.uri)
                    put("id", ext.id)
                })
            }
        }
        return JSONObject().apply {
            put("codecs", codecsArr)
            put("headerExtensions", headerExtArr)
        }
    }
}
