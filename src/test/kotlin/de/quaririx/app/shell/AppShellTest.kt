/*
 * Drives the logged-in app shell: bottom tabs, top-bar icons, entries that push a screen over
 * main, the update dialog and voice calls between two accounts. Tests log in fresh StandIn users
 * and find screens by visible text or content descriptions. pushed opens a screen and then backs
 * out to main. The call test pairs the app with a raw socket.io client acting as the second user
 * and checks what that client receives, in arrival order.
 */
package de.quaririx.app.shell

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.espresso.Espresso
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import io.socket.client.IO
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * Matching on text plus a click action keeps a label that also appears as plain text from
     * making the match ambiguous.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * The search icon's description is the sign that main, with its top bar, is showing.
     */
    private fun mainShown() = rule.onAllNodes(hasContentDescription("Suche")).fetchSemanticsNodes().isNotEmpty()

    /** Runs [open] from main, waits until main is replaced by a screen showing [marker], then goes back to main. */
    private fun pushed(marker: String, open: () -> Unit) {
        open()
        // Requiring main to be gone as well keeps a marker that is already visible on main from
        // passing too early.
        rule.waitUntil(15_000) { !mainShown() && shown(marker) }
        Espresso.pressBack()
        rule.waitUntil(15_000) { mainShown() }
    }

    @Test
    fun eachTabShowsItsScreen() {
        rule.logIn(StandIn.newUser("tab"))
        // Streams comes last in the list below, so the loop ends on the same screen that login
        // shows.
        rule.waitForText("Creator Quest")
        listOf(
            "Feed" to "Für dich", "Community" to "Community waehlen", "Chats" to "Noch keine Unterhaltungen",
            "Wallet" to "Credits kaufen", "Profil" to "Profil bearbeiten", "Streams" to "Creator Quest",
        ).forEach { (label, marker) ->
            tab(label)
            rule.waitForText(marker)
        }
    }

    @Test
    fun topBarOpensSearchUploadNotificationsAndLiveFeed() {
        rule.logIn(StandIn.newUser("top"))
        pushed("Nutzer oder Streams suchen...") { rule.onNodeWithContentDescription("Suche").performClick() }
        pushed("Bild auswählen") { rule.onNodeWithContentDescription("Hochladen").performClick() }
        pushed("Keine Benachrichtigungen") { rule.onNodeWithContentDescription("Benachrichtigungen").performClick() }
        pushed("Pasta von Hand") { rule.onNodeWithContentDescription("Live-Feed").performClick() }
    }

    @Test
    fun tabsOpenWatchStreamFeedGlobeAndStreamSetup() {
        rule.logIn(StandIn.newUser("psh"))
        pushed("Stream einrichten") { rule.onNodeWithText("Live").performClick() }
        pushed("Bundesliga-Talk") {
            rule.waitForText("Dave")
            rule.onAllNodes(hasText("Dave") and hasClickAction()).onFirst().performClick()
            rule.onNodeWithText("Stream ansehen").performClick()
        }
        tab("Feed")
        pushed("@dave") {
            rule.waitForText("Bundesliga-Talk")
            rule.onAllNodes(hasText("Bundesliga-Talk")).onFirst().performClick()
        }
        tab("Community")
        pushed("Community Explorer") { rule.onNodeWithText("🌍").performClick() }
    }

    @Test
    fun updateFromTheServerShowsTheDialogAndBothButtonsCloseIt() {
        try {
            // Written before each recreate, so the update check that runs when the activity is
            // created sees version 9.9.9. The finally block deletes the file so later tests see no
            // update.
            StandIn.releaseFile.writeText("""{"versionName":"9.9.9","notes":"Neue Wellen"}""")
            listOf("Installieren", "Abbrechen").forEach { button ->
                rule.activityRule.scenario.recreate()
                rule.waitForText("Update 9.9.9 verfügbar")
                rule.onNodeWithText("Neue Wellen").assertExists()
                rule.onNodeWithText(button).performClick()
                rule.waitUntil(5_000) { !shown("Update 9.9.9 verfügbar") }
            }
        } finally {
            StandIn.releaseFile.delete()
        }
    }

    @Test
    fun callsGoBetweenTwoUsersOverTheChatSocket() {
        val a = StandIn.newUser("cla")
        val b = StandIn.newUser("clb")
        // b writes first (stand-in setup), so a's chats list leads to b's DM screen.
        val bToken = StandIn.token(b)
        // b's token is exchanged at api/sso/bridge for the token the DM endpoints take. Starting a
        // DM with a returns the id used to post the message.
        val bridge = JSONObject(StandIn.call("GET", "api/sso/bridge", bToken)).getString("token")
        val id = JSONObject(StandIn.call("POST", "api/dm/start", bridge, """{"username":"$a"}""")).getInt("userId")
        StandIn.call("POST", "api/dm/$id", bridge, """{"content":"Ruf mich an"}""")
        // b is a chat socket client of its own, as b's app would be.
        val got = ConcurrentLinkedQueue<Pair<String, JSONObject>>()
        val socket = IO.socket("http://127.0.0.1:${System.getProperty("quaririx.standin.port")}", IO.Options().apply {
            path = "/chat/socket.io/"; transports = arrayOf("websocket"); auth = mapOf("token" to bToken)
        })
        // Each listener stores the event name with its first argument; the concurrent queue keeps
        // arrival order across socket threads.
        listOf("call.invite", "call.accept", "call.end").forEach { ev -> socket.on(ev) { got.add(ev to it[0] as JSONObject) } }
        fun next(event: String): JSONObject {
            // next() takes the oldest event and asserts its name, so events must reach b in
            // exactly the order the test asks for them.
            rule.waitUntil(15_000) { got.isNotEmpty() }
            return got.poll()!!.also { assertEquals(event, it.first) }.second
        }
        socket.connect()
        try {
            rule.logIn(a)
            // Waits for the connection after login, so a's app is on main before the invite is
            // emitted.
            rule.waitUntil(15_000) { socket.connected() }
            // On the main screen, a's app is reachable.
            val call = JSONObject().put("callId", "call_b").put("callerUsername", b).put("partnerUsername", a).put("callType", "VOICE")
            socket.emit("call.invite", call)
            rule.waitForText("Abnehmen")
            // The accept button is the round icon 8 dp above its "Abnehmen" caption.
            rule.onNodeWithText("Abnehmen").performTouchInput { click(Offset(centerX, -43.dp.toPx())) }
            assertEquals("call_b", next("call.accept").getString("callId"))
            // The timer reading 00:01 shows that the accepted call is running.
            rule.waitForText("00:01")
            // Back leaves the call screen but keeps the call; main then shows an Im Gespräch entry
            // that reopens it.
            Espresso.pressBack()
            rule.waitForText("Im Gespräch")
            assertTrue(mainShown())
            rule.onNodeWithText("Im Gespräch").performClick()
            rule.waitForText("Lautsprecher")
            // When b ends the call, both the call screen and the entry must close and the call
            // manager's current call must become null.
            socket.emit("call.end", call)
            rule.waitUntil(5_000) { !shown("Lautsprecher") && !shown("Im Gespräch") }
            assertNull(rule.activity.callManager.call.value)

            tab("Chats")
            rule.waitForText(b)
            rule.onNodeWithText(b).performClick()
            rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("Sprachanruf")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription("Sprachanruf").performClick()
            rule.waitForText("Warte auf Annahme...")
            // Now a calls: the invite reaching b must name a as caller and b as partner.
            val invite = next("call.invite")
            assertEquals(listOf(a, b, "VOICE"), listOf("callerUsername", "partnerUsername", "callType").map(invite::getString))
            // a hangs up before b answers: b's app learns that this call ended.
            // The hang-up button is the round icon 10 dp above its "Auflegen" caption.
            rule.onNodeWithText("Auflegen").performTouchInput { click(Offset(centerX, -46.dp.toPx())) }
            assertEquals(invite.getString("callId"), next("call.end").getString("callId"))
            assertNull(rule.activity.callManager.call.value)
        } finally {
            // Always disconnects, so the client does not outlive the test.
            socket.disconnect()
        }
    }
}
