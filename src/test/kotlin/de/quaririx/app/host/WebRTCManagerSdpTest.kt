/*
 * Checks how WebRTCManager reads an SDP offer into the DTLS and RTP parameters a send transport
 * needs, using a hand-built offer with one audio and one video section. The first test covers the
 * fingerprint, the DTLS role, and the codecs and header extensions of each kind. The second covers
 * a fingerprint given only at session level and the role chosen by each setup value. It also
 * covers IllegalArgumentException for a missing fingerprint, a fingerprint without a value and a
 * missing media kind.
 */
package de.quaririx.app.host

import androidx.test.core.app.ApplicationProvider
import de.quaririx.app.streaming.WebRTCManager
import de.quaririx.app.streaming.WebRTCManager.Codec
import de.quaririx.app.streaming.WebRTCManager.Fingerprint
import de.quaririx.app.streaming.WebRTCManager.HeaderExtension
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8: what the send transport gets out of the local SDP offer. */
@RunWith(RobolectricTestRunner::class)
class WebRTCManagerSdpTest {
    /**
     * The manager is built from Robolectric's application context, and only its SDP parsing
     * methods are called.
     */
    private val webRTC = WebRTCManager(ApplicationProvider.getApplicationContext())

    /**
     * The hash function name comes before the value, separated by a space. The expected
     * Fingerprint keeps only the part after that space.
     */
    private val fp = "sha-256 4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF:3E:5D:49:6B:19:E5:7C:AB:3F:10:C2:9D:8E:52:1F:99:AF:5D:E3:E3"

    /**
     * Lines are joined with CRLF and the last line ends with one too. The audio m= line lists
     * payload 126, which has no rtpmap. Extension id 3 carries a /sendonly suffix that must not
     * end up in the parsed id.
     */
    private val offer = listOf(
        "v=0", "o=- 4611731400430051336 2 IN IP4 127.0.0.1", "s=-", "t=0 0",
        "a=group:BUNDLE 0 1", "a=msid-semantic: WMS stream0",
        "m=audio 9 UDP/TLS/RTP/SAVPF 111 9 126 13",
        "c=IN IP4 0.0.0.0", "a=ice-ufrag:4ZcD", "a=ice-pwd:2/1muCWoOi3uLifh0NuRHlNi",
        "a=fingerprint:$fp", "a=setup:actpass", "a=mid:0",
        "a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level",
        "a=extmap:3/sendonly http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01",
        "a=sendrecv", "a=rtcp-mux",
        "a=rtpmap:111 opus/48000/2", "a=rtcp-fb:111 transport-cc", "a=fmtp:111 minptime=10;useinbandfec=1",
        "a=rtpmap:9 G722/8000", "a=rtpmap:13 CN/8000",
        "m=video 9 UDP/TLS/RTP/SAVPF 96 97 102 103",
        "c=IN IP4 0.0.0.0", "a=fingerprint:$fp", "a=setup:actpass", "a=mid:1",
        "a=extmap:2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time",
        "a=extmap:4 urn:ietf:params:rtp-hdrext:sdes:mid",
        "a=rtpmap:96 VP8/90000", "a=rtcp-fb:96 nack pli",
        "a=rtpmap:97 rtx/90000", "a=fmtp:97 apt=96",
        "a=rtpmap:102 H264/90000",
        "a=fmtp:102 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f",
        "a=rtpmap:103 rtx/90000", "a=fmtp:103 apt=102",
    ).joinToString("\r\n", postfix = "\r\n")

    @Test
    fun readsDtlsAndRtpParametersOfAnOffer() {
        val dtls = webRTC.getDtlsParameters(offer)
        assertEquals("client", dtls.role)
        assertEquals(listOf(Fingerprint("sha-256", fp.substringAfter(' '))), dtls.fingerprints)

        // Payload type 126 has no a=rtpmap and is left out; audio codecs without channels get 1.
        val audio = webRTC.extractRtpParameters(offer, "audio")
        assertEquals(
            listOf(
                Codec("audio/opus", 111, 48000, 2, mapOf("minptime" to 10, "useinbandfec" to 1)),
                Codec("audio/G722", 9, 8000, 1, emptyMap()),
                Codec("audio/CN", 13, 8000, 1, emptyMap()),
            ),
            audio.codecs
        )
        assertEquals(
            listOf(
                HeaderExtension("urn:ietf:params:rtp-hdrext:ssrc-audio-level", 1),
                HeaderExtension("http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01", 3),
            ),
            audio.headerExtensions
        )

        val video = webRTC.extractRtpParameters(offer, "video")
        // Video codecs have null channels. Numeric fmtp values such as apt=96 become Ints, while
        // 42e01f stays a String.
        assertEquals(
            listOf(
                Codec("video/VP8", 96, 90000, null, emptyMap()),
                Codec("video/rtx", 97, 90000, null, mapOf("apt" to 96)),
                Codec("video/H264", 102, 90000, null,
                    mapOf("level-asymmetry-allowed" to 1, "packetization-mode" to 1, "profile-level-id" to "42e01f")),
                Codec("video/rtx", 103, 90000, null, mapOf("apt" to 102)),
            ),
            video.codecs
        )
        // Only the ids are compared for video, and they follow the order of the a=extmap lines.
        assertEquals(listOf(2, 4), video.headerExtensions.map { it.id })
    }

    @Test
    fun dtlsRolesSessionFingerprintAndMissingParts() {
        // Fingerprint only at session level, setup passive: the app is the DTLS server.
        val sessionLevel = "v=0\r\na=fingerprint:SHA-1 AB:CD\r\nm=audio 9 RTP/SAVPF 0\r\na=setup:passive\r\na=rtpmap:0 PCMU/8000\r\n"
        // SHA-1 in the SDP comes back as sha-1, so the algorithm name is lower-cased. The
        // media-level setup:passive makes the role server.
        assertEquals(
            WebRTCManager.DtlsParameters("server", listOf(Fingerprint("sha-1", "AB:CD"))),
            webRTC.getDtlsParameters(sessionLevel)
        )
        // setup:active gives client and a missing setup line gives auto. The actpass offer above
        // also gave client.
        assertEquals("client", webRTC.getDtlsParameters(sessionLevel.replace("passive", "active")).role)
        assertEquals("auto", webRTC.getDtlsParameters(sessionLevel.replace("a=setup:passive\r\n", "")).role)

        assertThrows(IllegalArgumentException::class.java) {
            // With every a=fingerprint line removed there is no fingerprint at either level, which
            // getDtlsParameters rejects.
            webRTC.getDtlsParameters(offer.lines().filterNot { it.startsWith("a=fingerprint") }.joinToString("\r\n"))
        }
        assertThrows(IllegalArgumentException::class.java) {
            webRTC.getDtlsParameters(sessionLevel.replace("SHA-1 AB:CD", "SHA-1"))
        }
        // The session-level SDP has only an audio section, so asking for video throws.
        assertThrows(IllegalArgumentException::class.java) { webRTC.extractRtpParameters(sessionLevel, "video") }
    }
}
