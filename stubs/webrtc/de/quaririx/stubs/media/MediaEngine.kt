/*
 * STAND-IN for the device's media engine: the native WebRTC library with its camera capturer,
 * microphone and peer connection. That engine is native code which cannot load on this host
 * (Robolectric), so this plain Kotlin stand-in takes its place under the app's WebRTCManager.
 * It captures, encodes and sends nothing. It keeps the state a device would keep (tracks
 * enabled or not, capture running, front or back camera), and its peer connection writes the
 * SDP offer a real engine writes for the tracks it was given: one m= section per track with
 * opus (audio) or VP8/H264 with rtx (video), fmtp, rtcp-fb, extmap, msid and ssrc lines,
 * ICE credentials, a=setup:actpass and the sha-256 fingerprint of a fresh random certificate,
 * so that the app's own SDP reading runs on real text.
 * Only the members the app's WebRTCManager calls are here.
 */
package de.quaririx.stubs.media

import android.content.Context
import java.security.MessageDigest
import java.security.SecureRandom

private val random = SecureRandom()

private fun randomToken(length: Int, alphabet: String): String =
    String(CharArray(length) { alphabet[random.nextInt(alphabet.length)] })

private const val ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

/** The engine (PeerConnectionFactory on a device). */
class MediaEngine(@Suppress("UNUSED_PARAMETER") context: Context) {
    private var disposed = false

    fun createAudioTrack(id: String): MediaTrack {
        check(!disposed) { "engine disposed" }
        return MediaTrack("audio", id)
    }

    fun createCameraCapturer(frontFacing: Boolean): CameraCapturer = CameraCapturer(frontFacing)

    /** A video track fed by the frames of [capturer]. */
    fun createVideoTrack(id: String, @Suppress("UNUSED_PARAMETER") capturer: CameraCapturer): MediaTrack {
        check(!disposed) { "engine disposed" }
        return MediaTrack("video", id)
    }

    fun createPeerConnection(): PeerConnection {
        check(!disposed) { "engine disposed" }
        return PeerConnection()
    }

    fun dispose() {
        disposed = true
    }
}

class MediaTrack(val kind: String, val id: String) {
    var enabled = true

    fun dispose() {
        // Only turns enabled off; a device frees the track's native object, after which using it
        // throws, while here the track can still be passed to addTrack.
        enabled = false
    }
}

class CameraCapturer(private var frontFacing: Boolean) {
    private var capturing = false

    fun startCapture(width: Int, height: Int, fps: Int) {
        require(width > 0 && height > 0 && fps > 0)
        // Only sets the flag and produces no frames, whereas a device opens the camera and
        // delivers frames asynchronously.
        capturing = true
    }

    fun stopCapture() {
        capturing = false
    }

    fun switchCamera() {
        frontFacing = !frontFacing
    }
}

/** An SDP with its type ("offer" or "answer"), as the engine hands it out. */
class SessionDescription(val type: String, val description: String)

class PeerConnection internal constructor() {
    private class Sender(val track: MediaTrack, val streamId: String, val ssrc: Long, val rtxSsrc: Long)

    private val senders = mutableListOf<Sender>()
    private val sessionId = random.nextLong() and Long.MAX_VALUE
    private var version = 1
    private val iceUfrag = randomToken(4, ICE_CHARS)
    private val icePwd = randomToken(24, ICE_CHARS)
    private val cname = randomToken(16, ICE_CHARS)

    /** The DTLS certificate of this connection: the fingerprint is its SHA-256 digest. */
    private val certificate = ByteArray(480).also { random.nextBytes(it) }
    private val fingerprint = MessageDigest.getInstance("SHA-256").digest(certificate)
        .joinToString(":") { "%02X".format(it) }

    private var localDescription: SessionDescription? = null
    private var closed = false

    fun addTrack(track: MediaTrack, streamId: String) {
        check(!closed) { "peer connection closed" }
        senders += Sender(track, streamId, random.nextInt().toLong() and 0xFFFFFFFFL, random.nextInt().toLong() and 0xFFFFFFFFL)
    }

    /**
     * Returns the offer at once, where WebRTC's createOffer hands it to an observer later on
     * another thread.
     */
    fun createOffer(): SessionDescription {
        check(!closed) { "peer connection closed" }
        val sb = StringBuilder()
        fun line(s: String) = sb.append(s).append("\r\n")
        line("v=0")
        line("o=- $sessionId ${++version} IN IP4 127.0.0.1")
        line("s=-")
        line("t=0 0")
        if (senders.isNotEmpty()) line("a=group:BUNDLE " + senders.indices.joinToString(" "))
        line("a=extmap-allow-mixed")
        line("a=msid-semantic: WMS " + senders.map { it.streamId }.distinct().joinToString(" "))
        senders.forEachIndexed { mid, s -> if (s.track.kind == "audio") audioSection(::line, mid, s) else videoSection(::line, mid, s) }
        return SessionDescription("offer", sb.toString())
    }

    private fun transportLines(line: (String) -> Any, mid: Int) {
        line("c=IN IP4 0.0.0.0")
        line("a=rtcp:9 IN IP4 0.0.0.0")
        line("a=ice-ufrag:$iceUfrag")
        line("a=ice-pwd:$icePwd")
        line("a=ice-options:trickle renomination")
        line("a=fingerprint:sha-256 $fingerprint")
        line("a=setup:actpass")
        line("a=mid:$mid")
    }

    private fun direction(line: (String) -> Any, s: Sender) {
        line("a=sendrecv")
        line("a=msid:${s.streamId} ${s.track.id}")
        line("a=rtcp-mux")
    }

    private fun audioSection(line: (String) -> Any, mid: Int, s: Sender) {
        line("m=audio 9 UDP/TLS/RTP/SAVPF 111 63 9 0 8 13 110 126")
        transportLines(line, mid)
        line("a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level")
        line("a=extmap:2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time")
        line("a=extmap:3 http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01")
        line("a=extmap:4 urn:ietf:params:rtp-hdrext:sdes:mid")
        direction(line, s)
        line("a=rtpmap:111 opus/48000/2")
        line("a=rtcp-fb:111 transport-cc")
        line("a=fmtp:111 minptime=10;useinbandfec=1")
        line("a=rtpmap:63 red/48000/2")
        line("a=fmtp:63 111/111")
        line("a=rtpmap:9 G722/8000")
        line("a=rtpmap:0 PCMU/8000")
        line("a=rtpmap:8 PCMA/8000")
        line("a=rtpmap:13 CN/8000")
        line("a=rtpmap:110 telephone-event/48000")
        line("a=rtpmap:126 telephone-event/8000")
        line("a=ssrc:${s.ssrc} cname:$cname")
        line("a=ssrc:${s.ssrc} msid:${s.streamId} ${s.track.id}")
    }

    private fun videoSection(line: (String) -> Any, mid: Int, s: Sender) {
        line("m=video 9 UDP/TLS/RTP/SAVPF 96 97 102 103 127 121 35")
        transportLines(line, mid)
        line("a=extmap:14 urn:ietf:params:rtp-hdrext:toffset")
        line("a=extmap:2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time")
        line("a=extmap:13 urn:3gpp:video-orientation")
        line("a=extmap:3 http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01")
        line("a=extmap:5 http://www.webrtc.org/experiments/rtp-hdrext/playout-delay")
        line("a=extmap:6 http://www.webrtc.org/experiments/rtp-hdrext/video-content-type")
        line("a=extmap:7 http://www.webrtc.org/experiments/rtp-hdrext/video-timing")
        line("a=extmap:8 http://www.webrtc.org/experiments/rtp-hdrext/color-space")
        line("a=extmap:4 urn:ietf:params:rtp-hdrext:sdes:mid")
        line("a=extmap:10 urn:ietf:params:rtp-hdrext:sdes:rtp-stream-id")
        line("a=extmap:11 urn:ietf:params:rtp-hdrext:sdes:repaired-rtp-stream-id")
        direction(line, s)
        line("a=rtcp-rsize")
        for ((pt, name) in listOf(96 to "VP8", 102 to "H264")) {
            line("a=rtpmap:$pt $name/90000")
            for (fb in listOf("goog-remb", "transport-cc", "ccm fir", "nack", "nack pli")) line("a=rtcp-fb:$pt $fb")
            if (name == "H264") line("a=fmtp:$pt level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f")
            line("a=rtpmap:${pt + 1} rtx/90000")
            line("a=fmtp:${pt + 1} apt=$pt")
        }
        line("a=rtpmap:127 red/90000")
        line("a=rtpmap:121 rtx/90000")
        line("a=fmtp:121 apt=127")
        line("a=rtpmap:35 ulpfec/90000")
        line("a=ssrc-group:FID ${s.ssrc} ${s.rtxSsrc}")
        for (ssrc in listOf(s.ssrc, s.rtxSsrc)) {
            line("a=ssrc:$ssrc cname:$cname")
            line("a=ssrc:$ssrc msid:${s.streamId} ${s.track.id}")
        }
    }

    fun setLocalDescription(description: SessionDescription) {
        check(!closed) { "peer connection closed" }
        // Stored as given, with no parsing or checks; a device's peer connection parses the SDP,
        // rejects a malformed one and starts ICE gathering.
        localDescription = description
    }

    fun close() {
        closed = true
    }
}
