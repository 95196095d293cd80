/*
 * Drives the host side of a live stream through MainActivity against StandIn, and mostly reads
 * StandIn's event log to see what the app sent. openSetup logs in a fresh user and reaches the
 * setup screen; goLive adds a title and waits for the live controls. The tests then act on the
 * host screen, with a socket from StandIn.signallingPeer acting as a viewer. session() reads the
 * StreamSession held by HostStreamViewModel, so tests can check the state that the controls
 * change. The last test uses the session's signalling client directly to check that a request cut
 * off by a disconnect resolves to null.
 */
package de.quaririx.app.host

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.streaming.StreamSession
import de.quaririx.app.ui.screens.host.HostStreamViewModel
import de.quaririx.app.waitForText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8: stream setup, going live, the host screen's controls, moderation and leaving. */
@RunWith(RobolectricTestRunner::class)
class HostStreamTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * shown and described return a Boolean instead of asserting, so they can serve as conditions
     * that waitUntil polls until they hold.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun described(desc: String) = rule.onAllNodes(hasContentDescription(desc)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Callers pass prefixes that end in a space, such as "room=$user ", so a room whose id only
     * starts with the same user name is not picked up.
     */
    private fun events(prefix: String) = StandIn.events().filter { it.startsWith(prefix) }

    /** The app-wide session (a singleton) that the host screen drives. */
    private fun session(): StreamSession {
        var s: StreamSession? = null
        // ViewModelProvider.get is meant for the main thread, so the lookup runs inside
        // runOnUiThread and hands its result out through the captured variable. The !! relies on
        // runOnUiThread returning only after the block has run.
        rule.runOnUiThread { s = ViewModelProvider(rule.activity)[HostStreamViewModel::class.java].streamSession }
        return s!!
    }

    /** Logs a fresh user in and opens the setup through the Streams tab's Live button. */
    private fun openSetup(): String {
        val user = StandIn.newUser("th")
        rule.logIn(user)
        rule.onNodeWithText("Live").performClick()
        rule.waitForText("Stream einrichten")
        // The user name doubles as the room id, which the tests use in the room= prefixes and in
        // the api/rooms lookup.
        return user
    }

    private fun goLive(title: String = "Testsendung"): String {
        val user = openSetup()
        rule.onNode(hasSetTextAction()).performTextInput(title)
        rule.onNodeWithText("🔴 Live gehen").performClick()
        // Going live is judged by the end-stream button and the LIVE badge together, polled for up
        // to 20 s.
        rule.waitUntil(20_000) { described("Stream beenden") && shown("LIVE") }
        return user
    }

    @Test
    fun setupGoesLiveWithTitleCategoryRatingAndProducersFromTheSdp() {
        // The title mixes %, +, spaces and a literal %41, so any URL encoding or decoding step
        // that altered it would show up as a mismatch in the stored title.
        val title = "100% Spaß + 50 %41 Grad"
        val user = openSetup()
        rule.onNode(hasSetTextAction()).performTextInput(title)
        rule.onNodeWithText("⚽ Sport").performClick()
        rule.onNodeWithText("FSK 16").performClick()
        rule.onNodeWithText("🔴 Live gehen").performClick()
        rule.waitUntil(20_000) { described("Stream beenden") && shown("LIVE") }
        rule.onNodeWithText(title).assertExists()

        val rooms = JSONArray(StandIn.call("GET", "api/rooms"))
        // single() fails if the room list holds no room, or more than one, whose id is this user.
        val room = (0 until rooms.length()).map { rooms.getJSONObject(it) }.single { it.getString("id") == user }
        assertEquals(title, room.getString("title"))
        assertEquals("sport", room.getString("category"))
        assertEquals("FSK16", room.getString("rating"))
        assertTrue(room.getBoolean("is_live"))

        // Codecs in the offer's m= line order; audio without a channel count gets 1, video none.
        assertTrue(events("connect-transport room=$user ").single().endsWith("role=client"))
        // This maps each produce event's kind to its codecs field, the text between "codecs=" and
        // the next space. A second event of the same kind would overwrite the first.
        val produced = events("produce room=$user ").associate {
            it.substringAfter("kind=").substringBefore(" ") to it.substringAfter("codecs=").substringBefore(" ")
        }
        assertEquals(
            "audio/opus/48000/2,audio/red/48000/2,audio/G722/8000/1,audio/PCMU/8000/1,audio/PCMA/8000/1," +
                "audio/CN/8000/1,audio/telephone-event/48000/1,audio/telephone-event/8000/1",
            produced["audio"]
        )
        assertEquals(
            "video/VP8/90000,video/rtx/90000,video/H264/90000,video/rtx/90000,video/red/90000,video/rtx/90000,video/ulpfec/90000",
            produced["video"]
        )
    }

    @Test
    fun joiningViewerIsCountedAndAKickFromTheAdminPanelRemovesIt() {
        val host = goLive()
        val viewer = StandIn.newUser("tv")
        val socket = StandIn.signallingPeer(viewer, host)
        try {
            // The host's viewer badge must reach 1 after the signalling socket has joined the
            // room.
            rule.waitForText("👁 1")

            rule.onNodeWithContentDescription("Admin Panel").performClick()
            rule.onNodeWithText("Zuschauer").performClick()
            rule.waitForText(viewer)
            rule.onNodeWithContentDescription("Kick").performClick()
            // The kick is first checked in StandIn's events; after that the viewer list must empty
            // and the badge fall back to 0.
            rule.waitUntil(10_000) { events("kick room=$host ").any { it.endsWith("user=$viewer") } }
            rule.waitForText("Keine Zuschauer")
            rule.waitForText("👁 0")
        } finally {
            socket.close()
        }
    }

    @Test
    fun aViewersCamRequestReachesTheHostWhoseGrantAndEndReachTheStandIn() {
        val host = goLive()
        val viewer = StandIn.newUser("tq")
        val socket = StandIn.signallingPeer(viewer, host)
        try {
            // Both a camera and a voice request are sent, so the sheet shows two Annehmen buttons.
            // The camera line awaited after tapping the first one shows that this button granted
            // the camera.
            socket.emit("request-cam", JSONObject())
            socket.emit("request-voice", JSONObject())
            rule.waitUntil(10_000) { described("Guest Cam") }
            rule.onNodeWithContentDescription("Guest Cam").performClick()
            rule.waitForText("📹 $viewer möchte die Kamera einschalten")
            rule.waitForText("🎙 $viewer möchte sprechen")
            rule.onAllNodes(hasText("Annehmen"))[0].performClick()
            rule.waitForText("📹 $viewer ist mit Kamera dabei")
            assertTrue(events("grant-cam room=$host ").single().endsWith("user=$viewer"))
            rule.onNodeWithText("Beenden").performClick()
            // Ending the guest's camera turn is recorded by StandIn as a deny-cam event for the
            // viewer.
            rule.waitUntil(10_000) { events("deny-cam room=$host ").any { it.endsWith("user=$viewer") } }
        } finally {
            socket.close()
        }
    }

    @Test
    fun theEffectsControlAppliesLiveEffectsAndASecondTapRemovesOne() {
        goLive()
        rule.onNodeWithContentDescription("Effekte").performClick()
        rule.waitForText("Neon Frame")
        // Neon Frame being shown proves the effect list has loaded, so the missing Voice Pulse
        // entry is not just a list still loading.
        assertFalse(shown("Voice Pulse"))
        rule.onNodeWithText("Orbital Night").performClick()
        rule.onNodeWithText("Neon Frame").performClick()
        rule.waitForText("Aktiv: Orbital Night, Neon Frame")
        // Tapping an active effect again removes only that effect, and the other one stays in the
        // Aktiv line.
        rule.onNodeWithText("Orbital Night").performClick()
        rule.waitForText("Aktiv: Neon Frame")
        rule.onNodeWithText("✨ Neon Frame").assertExists()
    }

    @Test
    fun anAdSlotSavedInTheAdminPanelReadsBackWithItsImageAndLink() {
        val host = goLive()
        rule.onNodeWithContentDescription("Admin Panel").performClick()
        rule.onNodeWithText("Werbung").performScrollTo().performClick()
        rule.waitForText("Bild-URL (*.svg / *.png)")
        rule.onAllNodes(hasSetTextAction() and hasText("Bild-URL (*.svg / *.png)"))[0].performTextInput("https://ads.example.org/a.png")
        rule.onAllNodes(hasSetTextAction() and hasText("Link-URL (https://...)"))[0].performTextInput("https://ads.example.org/go")
        // The save button lies below the preroll slot in a scrolling container, so that container
        // is scrolled to it before the click.
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("preroll"))).performScrollToNode(hasText("Speichern"))
        rule.onNodeWithText("Speichern").performClick()
        rule.waitForText("Gespeichert")
        assertTrue(events("ad-update room=$host slot=preroll").isNotEmpty())
        // Another tab and back: the slots are read from the stand-in again.
        rule.onNodeWithText("Stream").performScrollTo().performClick()
        rule.onNodeWithText("Werbung").performScrollTo().performClick()
        rule.waitForText("https://ads.example.org/a.png")
        rule.waitForText("https://ads.example.org/go")
    }

    @Test
    fun micAndCameraTogglesSwitchTheLocalTracks() {
        goLive()
        val session = session()
        rule.onNodeWithContentDescription("Mikrofon aus").performClick()
        rule.onNodeWithContentDescription("Mikrofon an").assertExists()
        assertTrue(session.isMicMuted.value)
        rule.onNodeWithContentDescription("Kamera aus").performClick()
        rule.onNodeWithText("Kamera aus").assertExists()
        assertTrue(session.isCamOff.value)
        rule.onNodeWithContentDescription("Kamera an").performClick()
        rule.onNodeWithText("Kamera an").assertExists()
        assertFalse(session.isCamOff.value)
    }

    @Test
    fun leavingEndsTheStreamAndStopsMediaAndSignalling() {
        val user = goLive()
        val session = session()
        rule.onNodeWithContentDescription("Stream beenden").performClick()
        rule.waitForText("Profil")
        // The stream-end event is awaited first, so the session checks below run only after
        // leaving has reached StandIn.
        rule.waitUntil(10_000) { events("stream-end $user ").isNotEmpty() }
        assertEquals(StreamSession.StreamState.IDLE, session.state.value)
        assertFalse(session.signaling.isConnected.value)
        // The peer connection is closed and the engine disposed: no offer can be made any more.
        assertNull(session.webRTC.createOffer())
    }

    @Test
    fun blankTitleCannotStartAndARefusedStartIsShown() {
        val user = openSetup()
        // The button starts disabled with an empty title and stays disabled when the title holds
        // only spaces.
        rule.onNodeWithText("🔴 Live gehen").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithText("🔴 Live gehen").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("Nachtprogramm")
        // The stand-in refuses category fsk18 without rating 18.
        rule.onNodeWithText("🔞 FSK 18").performClick()
        rule.onNodeWithText("🔴 Live gehen").performClick()
        rule.waitForText("Stream konnte nicht gestartet werden")
        rule.waitForText("Kategorie fsk18 verlangt Altersfreigabe 18", substring = true)
        rule.onNodeWithText("Zurück").performClick()
        rule.waitForText("Profil")
        // No stream-start event may exist for this user, so the refused start left no stream
        // recorded.
        assertTrue(events("stream-start $user ").isEmpty())
    }

    @Test
    fun aSignallingRequestWhoseAnswerADisconnectCutsOffEndsWithoutAnswer() {
        val signaling = session().signaling
        signaling.connect() // a guest's socket: nobody is logged in
        rule.waitUntil(10_000) { signaling.isConnected.value }
        // UNDISPATCHED runs the coroutine on the calling thread up to its first suspension, so the
        // request has gone out before disconnect() runs. A dispatched async could still be waiting
        // to start at that point.
        val caps = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.UNDISPATCHED) { signaling.getRouterRtpCapabilities() }
        signaling.disconnect() // after the request went out, before its answer
        // The 25 s timeout turns a request that never resolves into an exception, so only a null
        // result lets the test pass.
        assertNull(runBlocking { withTimeout(25_000) { caps.await() } })
    }
}
