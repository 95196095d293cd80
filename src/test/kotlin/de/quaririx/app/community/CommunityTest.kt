/*
 * Exercises the Community tab of MainActivity against the backend reached through StandIn.call: a
 * freshly created user logs in and picks communities and channels on screen, and the tests then
 * read channels and messages back over REST as that user. openCommunityList and openCommunity
 * bring the UI to the list or to an opened channel, and send types and submits a message. token,
 * communities and messages form a chain that resolves community and channel names to the ids the
 * message route needs.
 */
package de.quaririx.app.community

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import de.quaririx.app.waitUntilIdle
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.time.Duration
import java.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunityTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /** A fresh user, logged in, on the Community tab with [community] and its [channel] chosen. */
    /** Logs a new user in and opens the Community tab's list of communities. */
    private fun openCommunityList(prefix: String): String {
        val user = StandIn.newUser(prefix)
        rule.logIn(user)
        rule.onNode(hasText("Community") and hasClickAction()).performClick()
        rule.waitForText("Sport Arena")
        return user
    }

    /**
     * Always creates its user with the prefix co, then opens the named community and its channel,
     * which is allgemein unless another is given.
     */
    private fun openCommunity(community: String, channel: String = "allgemein"): String {
        val user = openCommunityList("co")
        rule.waitForText(community)
        rule.onNodeWithText(community).performClick()
        rule.waitForText(channel)
        rule.onNodeWithText(channel).performClick()
        return user
    }

    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        // The ➤ button is looked up only after typing; with nothing but blanks typed, the test
        // below finds a 🎤 button instead.
        rule.onNode(hasText("➤") and hasClickAction()).performClick()
    }

    private fun gone(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /**
     * Trades StandIn.token for the token the community routes take; every REST helper below calls
     * this afresh.
     */
    private fun token(user: String) =
        JSONObject(StandIn.call("GET", "api/sso/bridge", StandIn.token(user))).getString("token")

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    /**
     * The path defaults to the full list; the last test reads api/communities instead and expects
     * only the community just joined.
     */
    private fun communities(user: String, path: String = "api/communities/all") =
        JSONObject(StandIn.call("GET", path, token(user))).getJSONArray("communities").objects()

    /** The stand-in's messages of [channel] in [community], read as [user] over REST. */
    private fun messages(user: String, community: String, channel: String): List<JSONObject> {
        // Names are matched exactly, and first throws if the community or channel is absent, so a
        // wrong name fails the test at once.
        val id = communities(user).first { it.getString("name") == community }
            .getJSONArray("channels").objects().first { it.getString("name") == channel }.getInt("id")
        return JSONArray(StandIn.call("GET", "api/channels/$id/messages", token(user))).objects()
    }

    @Test
    fun tabShowsTheStandInsCommunitiesAndChannels() {
        openCommunity("Kochclub")
        rule.waitForText("Willkommen im Kochclub!")
        rule.onNodeWithText("#allgemein").assertIsDisplayed()
        // On a phone the messages take the lists' place; Back returns to the lists.
        rule.onNodeWithText("Sport Arena").assertDoesNotExist()
        Espresso.pressBack()
        rule.onNodeWithText("Sport Arena").assertIsDisplayed()
        rule.onNodeWithText("rezepte").performClick()
        rule.waitForText("Pasta: 100 g Mehl, 1 Ei pro Person.")
    }

    @Test
    fun sentMessageAppearsInTheChannelAndTheStandIn() {
        val user = openCommunity("Sport Arena")
        rule.waitForText("Wer schaut heute das Spiel?")
        send("Anpfiff von $user")
        rule.waitForText("Anpfiff von $user")
        // The route's last message must be the one just sent.
        assertEquals("Anpfiff von $user", messages(user, "Sport Arena", "allgemein").last().getString("content"))
    }

    @Test
    fun imagePickedWithPlusIsPostedAndShown() {
        val user = openCommunity("Sport Arena")
        rule.waitForText("Wer schaut heute das Spiel?")
        // The upload is checked byte for byte, so the bytes decoded here are both fed to the
        // picker and compared with the file fetched from image_url.
        val png = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
        val uri = Uri.parse("content://test/bild.png")
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, png.inputStream())
        rule.onNode(hasText("+") and hasClickAction()).performClick()
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("Bild")).fetchSemanticsNodes().isNotEmpty() }
        val posted = messages(user, "Sport Arena", "allgemein").last()
        assertEquals("image", posted.getString("type"))
        // Fetching image_url with URL.readBytes shows that the server stored and serves exactly
        // the uploaded bytes.
        assertArrayEquals(png, URL(posted.getString("image_url")).readBytes())
    }

    @Test
    fun reactionAddedAndRemovedChangesItsCount() {
        val user = openCommunity("Kochclub", "rezepte")
        // The first recipe message starts with a 👍 count of 2; adding the user's own reaction
        // makes 3, and tapping that chip again brings it back to 2.
        rule.waitForText("👍 2")
        rule.onAllNodesWithContentDescription("Aktionen").onFirst().performClick()
        rule.onNode(hasText("👍") and hasClickAction()).performClick()
        rule.waitForText("👍 3")
        rule.onNodeWithText("👍 3").performClick()
        rule.waitForText("👍 2")
        // The server's count is polled as well, because the UI can show 2 before the removal
        // reaches the server.
        rule.waitUntil(15_000) {
            messages(user, "Kochclub", "rezepte")[0].getJSONArray("reactions").getJSONObject(0).getInt("count") == 2
        }
    }

    @Test
    fun deletingOnesOwnMessageRemovesIt() {
        val user = openCommunity("Kochclub")
        rule.waitForText("Willkommen im Kochclub!")
        // Someone else's message offers no delete.
        rule.onAllNodesWithContentDescription("Aktionen").onFirst().performClick()
        rule.waitForText("👍")
        assertEquals(true, gone("🗑 Löschen"))
        send("Gleich wieder weg $user")
        rule.waitForText("Gleich wieder weg $user")
        // onLast opens the menu of the message just sent, the user's own, and this menu does offer
        // delete.
        rule.onAllNodesWithContentDescription("Aktionen").onLast().performClick()
        rule.waitForText("🗑 Löschen")
        rule.onNodeWithText("🗑 Löschen").performClick()
        rule.waitUntil(15_000) { gone("Gleich wieder weg $user") }
        assertTrue(messages(user, "Kochclub", "allgemein").none { it.getString("username") == user })
    }

    @Test
    fun anotherCommunityPickedWhileChannelsLoadLeavesOnlyItsChannelPolled() {
        val user = openCommunityList("cp")
        // Reads the click actions of both list entries up front so both can be invoked in a single
        // UI-thread task, with nothing else running on the main thread in between.
        val picks = listOf("Kochclub", "Sport Arena").map { rule.onNodeWithText(it).fetchSemanticsNode().config[SemanticsActions.OnClick].action!! }
        // Both taps land before the first community's channels have come back.
        rule.runOnUiThread { picks.forEach { it() } }
        fun channel(community: String) = communities(user).first { it.getString("name") == community }
            .getJSONArray("channels").objects().first { it.getString("name") == "allgemein" }
        // The stand-in counts a channel as read once the app has fetched its messages.
        val unread = { listOf("Kochclub", "Sport Arena").map { channel(it).getInt("unread_count") } }
        // Sport Arena, the community picked last, has its channel fetched and so counted as read.
        rule.waitUntilIdle { unread()[1] == 0 }
        val other = StandIn.newUser("cp")
        // A second user posts to both channels, making each of them unread again for the first
        // user.
        for (c in listOf("Kochclub", "Sport Arena")) StandIn.call("POST", "api/channels/${channel(c).getInt("id")}/messages",
            token(other), """{"content":"Neu von $other"}""")
        repeat(2) {
            // Advancing the main looper's clock by three seconds lets timers posted on it fire; in
            // each round, Sport Arena's channel must be fetched again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            rule.waitUntilIdle { unread()[1] == 0 }
        }
        assertTrue(unread()[0] > 0) // Kochclub's channel is neither shown nor fetched
    }

    @Test
    fun blankAndTooLongMessagesAreRefused() {
        val user = openCommunity("Sport Arena")
        rule.waitForText("Wer schaut heute das Spiel?")
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        // With only blanks in the field the button shows 🎤; tapping it sends nothing and leaves
        // the text in place.
        rule.onNode(hasText("🎤") and hasClickAction()).performClick()
        rule.waitForIdle()
        assertEquals("   ", rule.onNode(hasSetTextAction()).fetchSemanticsNode()
            .config[SemanticsProperties.EditableText].text)
        assertTrue(messages(user, "Sport Arena", "allgemein").none { it.getString("username") == user })

        // 2001 characters is one more than the 2000 allowed, so the error text naming the range
        // appears.
        rule.onNode(hasSetTextAction()).performTextReplacement("x".repeat(2001))
        rule.onNode(hasText("➤") and hasClickAction()).performClick()
        rule.waitForText("Nachricht: 1–2000 Zeichen", substring = true)
    }

    @Test
    fun communityChosenOnTheGlobeOpensInTheCommunityTab() {
        val user = openCommunityList("gl")
        // The globe button opens the Community Explorer, where the entry labelled S leads to the
        // join button.
        rule.onNode(hasText("🌍") and hasClickAction()).assertIsDisplayed().performClick()
        rule.waitForText("Community Explorer")
        rule.onNode(hasText("S") and hasClickAction()).performClick()
        rule.waitForText("Community beitreten →")
        rule.onNodeWithText("Community beitreten →").assertIsDisplayed().performClick()
        rule.waitForText("fussball") // opened: its channels are listed
        // After joining, the user's own list holds Sport Arena alone.
        assertEquals(listOf("Sport Arena"), communities(user, "api/communities").map { it.getString("name") })
    }
}
