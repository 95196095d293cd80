/*
 * Drives the chat screens of MainActivity against the backend that StandIn.call and the chat
 * socket reach: new users log in through the UI, act on screen, and each outcome is checked both
 * in the UI and over REST. startChat opens a conversation by username, and dms reads a
 * conversation back as either partner. One test plays the partner through its own Socket.IO
 * client, and the last counts the online and offline events of the activity's callManager.
 */
package de.quaririx.app.chats

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import io.socket.client.IO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// 320dp wide: wider windows make Robolectric loop forever laying out a text field in a dialog
// (robolectric/robolectric#8460), and the new-conversation dialog has one.
@Config(qualifiers = "w320dp-h891dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class ChatsTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * Clicks the node that shows the label and also has a click action, so plain text with the
     * same words is not picked.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    /** Chats tab → new conversation by username. */
    private fun startChat(username: String) {
        tab("Chats")
        rule.onNodeWithContentDescription("Neue Nachricht").performClick()
        // Only the dialog's text field is typed into; requiring a dialog ancestor keeps other text
        // fields on screen out of the match.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(username)
        rule.onNodeWithText("Chat starten").performClick()
    }

    /** The stand-in's DMs between [user] and [partner], read as [user] over REST. */
    private fun dms(user: String, partner: String): List<JSONObject> {
        // Three calls in a row: the bridge trades StandIn.token(user) for the token the DM routes
        // take, dm/start turns the partner's username into a user id, and the GET lists that
        // conversation's messages, which callers index in send order.
        val token = JSONObject(StandIn.call("GET", "api/sso/bridge", StandIn.token(user))).getString("token")
        val id = JSONObject(StandIn.call("POST", "api/dm/start", token, """{"username":"$partner"}""")).getInt("userId")
        val list = JSONObject(StandIn.call("GET", "api/dm/$id", token)).getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    @Test
    fun dmWithTextAndImageReachesPartnersInboxUnreadAndIsReadThere() {
        val a = StandIn.newUser("dma")
        val b = StandIn.newUser("dmb")
        rule.logIn(a)
        startChat(b)
        rule.waitForText("Noch keine Nachrichten")
        // The text holds the same /uploads/ piece that the image message's content carries, so the
        // later checks show that a text which only mentions the path still arrives as text.
        rule.onNode(hasSetTextAction()).performTextInput("siehe /uploads/ Ordner")
        rule.onNodeWithContentDescription("Senden").performClick()
        rule.waitForText("✓ Gesendet", substring = true)

        val uri = Uri.parse("content://test/bild.png")
        // The content resolver now answers this uri with three bytes, so the app has something to
        // read and upload once the picker hands the uri back.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, byteArrayOf(1, 2, 3).inputStream())
        rule.onNodeWithContentDescription("Bild senden").performClick()
        // Takes the intent the app started for a result, which must be a GET_CONTENT picker, and
        // receiveResult answers it with the uri as if a file had been chosen.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("Bild")).fetchSemanticsNodes().isNotEmpty() }
        // Read back as b, the conversation holds the text first and then the image, whose content
        // carries an /uploads/ path.
        val sent = dms(b, a)
        assertEquals("siehe /uploads/ Ordner", sent[0].getString("content"))
        assertTrue(sent[1].getString("content").contains("/uploads/"))

        rule.onNodeWithContentDescription("Zurück").performClick()
        tab("Profil")
        // The sign-out entry is scrolled into view before the click on the narrow window; the
        // confirmation that follows has a button with the same label, told apart by its dialog
        // ancestor.
        rule.onNode(hasText("Abmelden") and hasClickAction()).performScrollTo().performClick()
        rule.onNode(hasText("Abmelden") and hasAnyAncestor(isDialog()) and hasClickAction()).performClick()
        rule.waitForText("Anmelden") // the login screen keeps A's name and password filled in
        rule.onNode(hasSetTextAction() and hasText("Benutzername")).performTextReplacement(b)
        rule.onNode(hasSetTextAction() and hasText("Passwort")).performTextReplacement(StandIn.PASSWORD)
        rule.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        rule.waitForText("Profil")
        tab("Chats")
        rule.waitForText(a)
        rule.onNodeWithText("2").assertExists() // unread count
        rule.onNodeWithText("📷 Bild").assertExists() // the image's preview, not its URL
        rule.onNodeWithText(a).performClick()
        rule.waitForText("siehe /uploads/ Ordner")
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("Bild")).fetchSemanticsNodes().isNotEmpty() }
        // Opening the chat as b marks a's messages read on the server, so every message gets a
        // read_at when read back as a.
        rule.waitUntil(15_000) { dms(a, b).all { !it.isNull("read_at") } }
    }

    @Test
    fun partnerTypedInOtherCapitalsAnswersReadsAndTypesLive() {
        val a = StandIn.newUser("rda")
        val b = StandIn.newUser("rdb")
        rule.logIn(a)
        startChat(b.uppercase())
        rule.waitForText(b) // the chat opens under the name the server knows
        rule.waitForText("Noch keine Nachrichten")
        rule.onNode(hasSetTextAction()).performTextInput("Liest du das?")
        rule.onNodeWithContentDescription("Senden").performClick()
        rule.waitForText("✓ Gesendet", substring = true)

        // B is a chat socket client of its own.
        val socket = IO.socket("http://127.0.0.1:${System.getProperty("quaririx.standin.port")}", IO.Options().apply {
            // The socket authenticates with b's token and uses only the websocket transport, so
            // the events it emits below reach a as coming from b.
            path = "/chat/socket.io/"; transports = arrayOf("websocket"); auth = mapOf("token" to StandIn.token(b))
        }).connect()
        try {
            rule.waitUntil(15_000) { socket.connected() }
            // A typing event addressed to a makes a's open chat show the typing hint.
            socket.emit("typing", JSONObject().put("to", a))
            rule.waitForText("tippt...")
            // A read event naming a marks a's sent message as read, which a's chat shows with the
            // double tick.
            socket.emit("dm.read", JSONObject().put("username", a))
            rule.waitForText("✓✓ Gelesen", substring = true)
            val token = JSONObject(StandIn.call("GET", "api/sso/bridge", StandIn.token(b))).getString("token")
            val id = JSONObject(StandIn.call("POST", "api/dm/start", token, """{"username":"$a"}""")).getInt("userId")
            // b answers over REST rather than the socket, through the same bridge and dm/start
            // steps that dms uses.
            StandIn.call("POST", "api/dm/$id", token, """{"content":"Ja, gelesen"}""")
            rule.waitForText("Ja, gelesen")
            assertEquals(1, rule.onAllNodes(hasText("✓", substring = true)).fetchSemanticsNodes().size) // b's answer is b's
        } finally {
            socket.disconnect()
        }
    }

    @Test
    fun unknownUserAndBlankMessageAreRefused() {
        val a = StandIn.newUser("rfa")
        val b = StandIn.newUser("rfb")
        rule.logIn(a)
        // A name built from b's with a prefix is looked up and refused as unknown.
        startChat("niemand$b")
        rule.waitForText("Benutzer nicht gefunden", substring = true)

        rule.onNodeWithContentDescription("Neue Nachricht").performClick()
        rule.onNodeWithText("Chat starten").assertIsNotEnabled() // blank username
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(b)
        rule.onNodeWithText("Chat starten").performClick()
        rule.waitForText("Noch keine Nachrichten")
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithContentDescription("Senden").performClick()
        rule.waitForIdle()
        // Refused: the input keeps its text, nothing is sent.
        assertEquals("   ", rule.onNode(hasSetTextAction()).fetchSemanticsNode()
            .config[SemanticsProperties.EditableText].text)
        rule.onNodeWithText("Noch keine Nachrichten").assertExists()
        // The server holds no messages between a and b, so the blank text was never sent.
        assertEquals(0, dms(a, b).size)
    }

    @Test
    fun aSecondConnectWhileTheChatSocketIsStillConnectingLeavesNoSocketBehind() {
        val a = StandIn.newUser("csa")
        rule.logIn(a)
        // Counts the events StandIn.events reports for a, each being the event kind followed by
        // a's name.
        fun count(kind: String) = StandIn.events().count { it == "$kind $a" }
        rule.waitUntil(15_000) { count("chat-online") == 1 }
        val calls = rule.activity.callManager
        // callManager is driven on the UI thread, and each step waits for its matching event
        // before the next one starts.
        rule.runOnUiThread { calls.disconnect() }
        rule.waitUntil(15_000) { count("chat-offline") == 1 }
        rule.runOnUiThread { calls.connect(); calls.connect() } // the second while the first still connects
        rule.waitUntil(15_000) { count("chat-online") == 2 }
        rule.runOnUiThread { calls.disconnect() }
        rule.waitUntil(15_000) { count("chat-offline") == 2 } // no socket of a is left open
    }
}
