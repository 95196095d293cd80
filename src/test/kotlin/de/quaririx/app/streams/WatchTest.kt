/*
 * Tests the watch screen for one room: joining raises the viewer count, chat messages reach the
 * server, likes and gifts raise the room's likes, and a credit pack bought from the gift sheet
 * ends unpaid. Rooms are opened through watchFollowedRoom. Server state is read back from
 * StandIn's rooms list, wallet answer and event log, using regexes rather than a JSON parser.
 */
package de.quaririx.app.streams

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import de.quaririx.app.waitUntilIdle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 7: watching a room (watch/{roomId}, opened from the Feed tab). */
@RunWith(RobolectricTestRunner::class)
class WatchTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * Returns the room's JSON text from its opening brace up to the first closing brace after its
     * id; !! fails the test when the room is missing.
     */
    private fun room(name: String): String =
        Regex("\\{\"id\":\"$name\"[^}]*\\}").find(StandIn.call("GET", "api/rooms"))!!.value
    /**
     * For example, a room text containing "likes":7 gives 7.
     */
    private fun likes(name: String) = Regex("\"likes\":(\\d+)").find(room(name))!!.groupValues[1].toInt()

    /** Logs [user] in and opens [room] through the Feed tab (its only followed room). */
    private fun watchFollowedRoom(user: String, room: String, title: String) {
        // Following first makes this room the only one that the Feed's Gefolgte filter keeps.
        StandIn.call("POST", "api/follow/$room", StandIn.token(user))
        rule.logIn(user)
        rule.onNodeWithText("Feed").performClick()
        rule.onNodeWithText("Gefolgte").performClick()
        rule.waitForText(title)
        rule.onNodeWithText(title).performClick()
        rule.waitForText("@$room")
        // Waiting for the list title to disappear shows the watch screen has replaced the list.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(title)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun watchingJoinsTheRoomCountsViewersAndChatComesBack() {
        val host = StandIn.newUser("wh")
        StandIn.call("POST", "api/stream/start-with-rating", StandIn.token(host), """{"title":"Live $host","category":"normal","content_rating":"0"}""")
        // Two signalling peers, the host and a second viewer, stay open for the test and are
        // closed in finally; this app becomes the second viewer.
        val hostPeer = StandIn.signallingPeer(host, host)
        val otherViewer = StandIn.signallingPeer(StandIn.newUser("wv"), host)
        val user = StandIn.newUser("wc")
        try {
            watchFollowedRoom(user, host, "Live $host")
            // Two viewers: the other one and this app.
            rule.waitForText("2")
            // Confirms on the server that the count shown is the room's viewer_count.
            assertTrue("\"viewer_count\":2" in room(host))

            val input = rule.onNode(hasSetTextAction())
            input.performTextInput("Hallo $host")
            rule.onNodeWithContentDescription("Senden").performClick()
            rule.waitForText("Hallo $host")
            // A blank message is not sent; the next one is.
            input.performTextReplacement("   ")
            rule.onNodeWithContentDescription("Senden").performClick()
            input.performTextInput("Zweite")
            rule.onNodeWithContentDescription("Senden").performClick()
            rule.waitForText("Zweite")
            // StandIn logs the text URL-encoded, so the space appears as %20. Exactly two entries
            // prove the blank message was never sent.
            assertEquals(listOf("Hallo%20$host", "Zweite"),
                StandIn.events().filter { it.startsWith("chat room=$host user=$user ") }.map { it.substringAfter("text=") })
        } finally {
            otherViewer.close()
            hostPeer.close()
        }
    }

    @Test
    fun likeAndGiftRaiseTheRoomsLikes() {
        val user = StandIn.newUser("wl")
        watchFollowedRoom(user, "dave", "Bundesliga-Talk")
        val before = likes("dave")
        rule.onNodeWithContentDescription("Like").performClick()
        // Polls the server until the like lands, then waits for the screen to show the new count.
        rule.waitUntilIdle(10_000) { likes("dave") == before + 1 }
        rule.waitForText("${before + 1}")
        // A gift goes out as a like on the room.
        rule.onNodeWithContentDescription("Geschenk").performClick()
        rule.onNodeWithText("Blume").performClick()
        rule.waitUntilIdle(10_000) { likes("dave") == before + 2 }
        rule.waitForText("${before + 2}")
    }

    @Test
    fun aCreditPackFromTheGiftSheetGoesToGooglePlayAndEndsUnpaid() {
        val user = StandIn.newUser("wp")
        watchFollowedRoom(user, "dave", "Bundesliga-Talk")
        rule.onNodeWithContentDescription("Geschenk").performClick()
        rule.onNodeWithText("500 Credits").performClick()
        rule.waitForText("Produkt bei Google Play nicht verfuegbar")
        // The word boundary keeps a longer number that starts with 0 from matching, so only an
        // exact 0 passes.
        assertTrue(Regex("\"CREDITS\":0\\b").containsMatchIn(StandIn.call("GET", "api/me/wallet", StandIn.token(user))))
    }
}
