/*
 * Keeps one media engine, the camera capturer, two local tracks and one peer connection as mutable
 * singleton state, and publishes the mic and camera switches as StateFlows. Calls go in order:
 * initialize() makes the engine, startLocalMedia() makes the tracks, createPeerConnection() adds
 * them, then createOffer() and setLocalDescription(). The offer's SDP text is then read by
 * getDtlsParameters() and extractRtpParameters(), which keep no state. stopLocalMedia() releases
 * the capture and tracks, and dispose() closes the connection and the engine.
 */
package de.quaririx.app.streaming

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import de.quaririx.stubs.media.CameraCapturer
import de.quaririx.stubs.media.MediaEngine
import de.quaririx.stubs.media.MediaTrack
import de.quaririx.stubs.media.PeerConnection
import de.quaririx.stubs.media.SessionDescription
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The host's local media (camera and microphone) and the sending peer connection, over the
 * device's media engine. It also reads from the local SDP offer what mediasoup's send transport
 * needs: the DTLS parameters for connect-transport and the RTP parameters for produce.
 */
@Singleton
class WebRTCManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        /**
         * Both tracks are added under this one stream id, so they belong to the same media stream.
         */
        private const val STREAM_ID = "stream0"
        private const val AUDIO_TRACK_ID = "audio0"
        private const val VIDEO_TRACK_ID = "video0"
    }

    /**
     * getDtlsParameters lower-cases algorithm; value is kept as written in the SDP.
     */
    data class Fingerprint(val algorithm: String, val value: String)
    data class DtlsParameters(val role: String, val fingerprints: List<Fingerprint>)
    /**
     * channels is null for video; for audio it is the SDP count, or 1. parameters values are Int
     * or String.
     */
    data class Codec(
        val mimeType: String,
        val payloadType: Int,
        val clockRate: Int,
        val channels: Int?,
        val parameters: Map<String, Any>
    )
    /**
     * id is the a=extmap number with any /direction removed.
     */
    data class HeaderExtension(val uri: String, val id: Int)
    data class RtpParameters(val codecs: List<Codec>, val headerExtensions: List<HeaderExtension>)

    /**
     * Null until initialize() and again after dispose(); while it is null, startLocalMedia() and
     * createPeerConnection() throw IllegalStateException.
     */
    private var engine: MediaEngine? = null
    private var capturer: CameraCapturer? = null
    private var audioTrack: MediaTrack? = null
    private var videoTrack: MediaTrack? = null
    /**
     * Null until createPeerConnection(); until then createOffer() returns null and
     * setLocalDescription() does nothing.
     */
    private var peerConnection: PeerConnection? = null

    /**
     * Both flags are set back to false by startLocalMedia(), because new tracks start enabled.
     */
    private val _isMicMuted = MutableStateFlow(false)
    val isMicMuted: StateFlow<Boolean> = _isMicMuted.asStateFlow()

    private val _isCamOff = MutableStateFlow(false)
    val isCamOff: StateFlow<Boolean> = _isCamOff.asStateFlow()

    fun initialize() {
        // A second call keeps the existing engine.
        if (engine == null) engine = MediaEngine(context)
    }

    /** Starts the front camera (720p, 30 fps) and the microphone; both start switched on. */
    fun startLocalMedia() {
        val e = checkNotNull(engine) { "WebRTC not initialized" }
        // Releasing any earlier capturer and tracks first means a repeated call leaves no camera
        // still running.
        stopLocalMedia()
        _isMicMuted.value = false
        _isCamOff.value = false
        audioTrack = e.createAudioTrack(AUDIO_TRACK_ID)
        val cam = e.createCameraCapturer(frontFacing = true)
        // Capture starts before the video track is created from the capturer.
        cam.startCapture(1280, 720, 30)
        capturer = cam
        videoTrack = e.createVideoTrack(VIDEO_TRACK_ID, cam)
    }

    /** A new peer connection that sends the local tracks, audio first. */
    fun createPeerConnection() {
        val e = checkNotNull(engine) { "WebRTC not initialized" }
        // Any earlier connection is closed, so only one exists at a time.
        peerConnection?.close()
        peerConnection = e.createPeerConnection().apply {
            // Only tracks that exist now are added: call startLocalMedia() first, because tracks
            // made later are not attached to this connection.
            audioTrack?.let { addTrack(it, STREAM_ID) }
            videoTrack?.let { addTrack(it, STREAM_ID) }
        }
    }

    /** The SDP offer for the local tracks, or null without a peer connection. */
    fun createOffer(): SessionDescription? = peerConnection?.createOffer()

    fun setLocalDescription(description: SessionDescription) {
        peerConnection?.setLocalDescription(description)
    }

    fun stopLocalMedia() {
        // Each resource is set to null after release, so a repeated call releases nothing twice.
        capturer?.stopCapture()
        capturer = null
        audioTrack?.dispose()
        audioTrack = null
        videoTrack?.dispose()
        videoTrack = null
    }

    fun dispose() {
        // The connection is closed before the engine that created it is disposed; initialize() can
        // then build a new engine.
        peerConnection?.close()
        peerConnection = null
        engine?.dispose()
        engine = null
    }

    fun toggleMic() {
        // The flag flips even when there is no audio track, and the track then follows the flag.
        _isMicMuted.value = !_isMicMuted.value
        audioTrack?.enabled = !_isMicMuted.value
    }

    fun toggleCamera() {
        _isCamOff.value = !_isCamOff.value
        // As with the mic, the flag changes even without a video track.
        videoTrack?.enabled = !_isCamOff.value
    }

    fun switchCamera() {
        // Does nothing before startLocalMedia() or after stopLocalMedia().
        capturer?.switchCamera()
    }

    // ── SDP reading ────────────────────────────────────────────────────────

    /**
     * DTLS parameters of the SDP: every a=fingerprint line of the first m= section (else of the
     * session part), and the role from a=setup, mapped as mediasoup does for the client side of
     * a transport: active → "client", passive → "server", actpass → "client".
     * mediasoup itself reads actpass as "auto", but an offer always says actpass and leaves the
     * choice to the answerer; the server's transport is "auto" and answers as DTLS server, so
     * the offering app is the DTLS client. mediasoup-client sends "client" for a send transport
     * in the same case. No a=setup at all gives "auto".
     * Throws IllegalArgumentException when the SDP has no fingerprint.
     */
    fun getDtlsParameters(sdp: String): DtlsParameters {
        val (session, sections) = splitSdp(sdp)
        // With no m= section, orEmpty() gives an empty list, so only the session part is searched.
        val first = sections.firstOrNull().orEmpty()
        // Section fingerprints take priority over session fingerprints; the two sets are never
        // merged.
        val fingerprints = attributes(first, "fingerprint").ifEmpty { attributes(session, "fingerprint") }
            .map { v ->
                val parts = v.trim().split(Regex("\\s+"), limit = 2)
                // A line with a single token throws here instead of being skipped.
                require(parts.size == 2) { "bad a=fingerprint: $v" }
                Fingerprint(parts[0].lowercase(), parts[1])
            }
        require(fingerprints.isNotEmpty()) { "SDP has no a=fingerprint" }
        val setup = (attributes(first, "setup").firstOrNull() ?: attributes(session, "setup").firstOrNull())
            ?.trim()?.lowercase()
        // Any other value, such as "holdconn", also gives "auto".
        val role = when (setup) {
            "active", "actpass" -> "client"
            "passive" -> "server"
            else -> "auto"
        }
        return DtlsParameters(role, fingerprints)
    }

    /**
     * RTP parameters of the first m= section of [kind] ("audio" or "video"): one codec per
     * payload type of the m= line, in its order (the sender's preference), from a=rtpmap
     * (mimeType "kind/name", clock rate, channels) and a=fmtp (parameters; values that are
     * whole numbers become Int, as mediasoup reads them); and every a=extmap of the section.
     * Audio codecs without a channel count get 1 channel, video codecs none (null), as in
     * mediasoup's RtpCodecParameters. Payload types without a=rtpmap are left out.
     * Throws IllegalArgumentException when the SDP has no m= section of that kind.
     */
    fun extractRtpParameters(sdp: String, kind: String): RtpParameters {
        val (_, sections) = splitSdp(sdp)
        // The trailing space stops a kind from matching a longer media name that starts with it;
        // only the first matching section is read.
        val section = sections.firstOrNull { it.first().startsWith("m=$kind ") }
            ?: throw IllegalArgumentException("SDP has no m=$kind section")
        // "m=audio 9 UDP/TLS/RTP/SAVPF 111 0" drops media, port and protocol, giving [111, 0];
        // non-numeric tokens are dropped.
        val payloadTypes = section.first().trim().split(Regex("\\s+")).drop(3).mapNotNull { it.toIntOrNull() }

        // Keyed by payload type, so a later a=rtpmap for the same type overwrites an earlier one;
        // fmtps below works the same way.
        val rtpmaps = HashMap<Int, String>()
        for (v in attributes(section, "rtpmap")) {
            val parts = v.trim().split(Regex("\\s+"), limit = 2)
            // Lines with a non-numeric first token, or with nothing after it, are skipped.
            val pt = parts[0].toIntOrNull() ?: continue
            if (parts.size == 2) rtpmaps[pt] = parts[1]
        }
        val fmtps = HashMap<Int, Map<String, Any>>()
        for (v in attributes(section, "fmtp")) {
            val parts = v.trim().split(Regex("\\s+"), limit = 2)
            val pt = parts[0].toIntOrNull() ?: continue
            // An a=fmtp that has only a payload type still records an empty map.
            fmtps[pt] = if (parts.size == 2) parseFmtp(parts[1]) else emptyMap()
        }

        // Looping over the m= line's list keeps its order and ignores a=rtpmap entries for types
        // not listed there.
        val codecs = payloadTypes.mapNotNull { pt ->
            // rtpmap value: name/clockRate[/channels]
            val enc = rtpmaps[pt]?.split("/") ?: return@mapNotNull null
            // A missing or non-numeric clock rate also drops the codec.
            val clockRate = enc.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
            Codec(
                mimeType = "$kind/${enc[0]}",
                payloadType = pt,
                clockRate = clockRate,
                channels = if (kind == "audio") enc.getOrNull(2)?.toIntOrNull() ?: 1 else null,
                parameters = fmtps[pt] ?: emptyMap()
            )
        }

        // a=extmap:<id>[/<direction>] <uri> [<attributes>]
        val headerExtensions = attributes(section, "extmap").mapNotNull { v ->
            val parts = v.trim().split(Regex("\\s+"))
            // "4/sendonly" gives id 4; a line with a non-numeric id is dropped.
            val id = parts[0].substringBefore('/').toIntOrNull() ?: return@mapNotNull null
            // A line without a URI is dropped; attributes after the URI are ignored.
            parts.getOrNull(1)?.let { HeaderExtension(uri = it, id = id) }
        }
        return RtpParameters(codecs, headerExtensions)
    }

    /** "minptime=10;useinbandfec=1" → {minptime=10, useinbandfec=1}; entries without '=' are skipped. */
    private fun parseFmtp(value: String): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        for (entry in value.split(';')) {
            val eq = entry.indexOf('=')
            // eq <= 0 skips entries with no '=' and entries that start with '=' (an empty key).
            if (eq <= 0) continue
            val k = entry.substring(0, eq).trim()
            val v = entry.substring(eq + 1).trim()
            // The round-trip check keeps a value as a string unless it prints back the same: "10"
            // becomes 10, but "010", "+5" and numbers beyond Int range stay strings.
            map[k] = v.toIntOrNull()?.takeIf { it.toString() == v } ?: v
        }
        return map
    }

    /** The session lines before the first m= line, and each m= section's lines (m= line first). */
    private fun splitSdp(sdp: String): Pair<List<String>, List<List<String>>> {
        val session = mutableListOf<String>()
        val sections = mutableListOf<MutableList<String>>()
        // Splitting on \n and trimming a trailing \r handles both CRLF and LF endings; blank lines
        // are dropped.
        for (raw in sdp.split('\n')) {
            val line = raw.trimEnd('\r')
            if (line.isEmpty()) continue
            // Each m= line opens a new section; later lines join the newest section, or the
            // session list before any m= line.
            if (line.startsWith("m=")) sections += mutableListOf(line)
            else (sections.lastOrNull() ?: session) += line
        }
        return session to sections
    }

    /** Values of the "a=name:value" lines among [lines]. */
    private fun attributes(lines: List<String>, name: String): List<String> =
        lines.filter { it.startsWith("a=$name:") }.map { it.substring(name.length + 3) }
}
