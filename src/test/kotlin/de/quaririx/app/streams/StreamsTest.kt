/*
 * Tests the Streams tab's list of live rooms, its follow filters, the phone and wide-window
 * layouts, and the full-screen stream feed that pages through live rooms by swiping. Each test
 * logs in a new user. Expected titles are either fixed fixture titles or read from StandIn's
 * api/rooms answer, so the paging order comes from the same data the app loads.
 */
package de.quaririx.app.streams

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.espresso.Espresso
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 7: the Streams tab's room list and the stream feed. */
@RunWith(RobolectricTestRunner::class)
class StreamsTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun streamsTabListsLiveRoomsAndTheFollowFilterNarrowsThem() {
        val user = StandIn.newUser("st")
        // Following one host before login gives the Gefolgte filter exactly one room to keep.
        StandIn.call("POST", "api/follow/dave", StandIn.token(user))
        rule.logIn(user)
        rule.waitForText("Battle-Abend: wer hält durch?")
        rule.waitForText("Bundesliga-Talk")
        rule.onNodeWithText("Gefolgte").performClick()
        // Waits for the unfollowed room to vanish, then checks that the followed one stayed. The
        // Freunde filter has no rooms and shows the empty text.
        rule.waitUntil(5_000) { !shown("Battle-Abend: wer hält durch?") }
        rule.onNodeWithText("Bundesliga-Talk").assertExists()
        rule.onNodeWithText("Freunde").performClick()
        rule.waitForText("Kein Stream aktiv")
    }

    @Test
    fun tappedRoomOpensTheStreamFeedOnItAndSwipingMovesToTheNextRoom() {
        rule.logIn(StandIn.newUser("sf"))
        // The stand-in's live rooms, most viewers first, as the feed pages them.
        val live = Regex("\"is_live\":true,[^}]*\"title\":\"([^\"]+)\"")
            .findAll(StandIn.call("GET", "api/rooms")).map { it.groupValues[1] }.toList()
        // Titles come in response order, and the regex needs is_live true to come before title
        // with no closing brace between them. Indices 0 to 2 are used, so at least three live
        // rooms must exist.
        rule.waitForText(live[1])
        rule.onNodeWithText(live[1]).assertIsDisplayed().performClick()
        // On a phone the detail takes the list's place; Back returns to the list.
        rule.onNodeWithText("Stream ansehen").assertIsDisplayed()
        // The filter row belongs to the list, so its absence shows the detail took the list's
        // place.
        rule.onNodeWithText("Gefolgte").assertDoesNotExist()
        Espresso.pressBack()
        rule.onNodeWithText(live[1]).assertIsDisplayed().performClick()
        rule.onNodeWithText("Stream ansehen").performClick()
        rule.waitUntil(5_000) { !shown("Stream ansehen") }
        rule.onNodeWithText(live[1]).assertExists()
        // A swipe up pages from live[1] to live[2], and live[1]'s title must leave the screen.
        rule.onRoot().performTouchInput { swipeUp() }
        rule.waitForText(live[2])
        rule.waitUntil(5_000) { !shown(live[1]) }
        // Without a room (the top bar's live feed) it opens on the first room.
        rule.onNodeWithContentDescription("Zurück").performClick()
        rule.onNodeWithContentDescription("Live-Feed").performClick()
        rule.waitForText(live[0])
    }

    /**
     * At 1000 dp width, the detail's Stream ansehen and the list's Gefolgte filter are displayed
     * together, unlike on a phone. Community likewise shows the explorer and the joined community
     * beside the list.
     */
    @Test
    @Config(qualifiers = "w1000dp-h800dp-xhdpi")
    fun wideWindowShowsListAndDetailSideBySideInStreamsAndCommunity() {
        rule.logIn(StandIn.newUser("sw"))
        rule.waitForText("Bundesliga-Talk")
        rule.onNodeWithText("Bundesliga-Talk").performClick()
        rule.onNodeWithText("Stream ansehen").assertIsDisplayed()
        rule.onNodeWithText("Gefolgte").assertIsDisplayed()
        rule.onNode(hasText("Community") and hasClickAction()).performClick()
        rule.waitForText("Sport Arena")
        rule.onNode(hasText("🌍") and hasClickAction()).performClick()
        rule.waitForText("Community Explorer")
        // The explorer's S entry is picked by text plus click action. Joining shows the
        // community's post, its tag and the #allgemein channel.
        rule.onNode(hasText("S") and hasClickAction()).performClick()
        rule.waitForText("Community beitreten →")
        rule.onNodeWithText("Community beitreten →").assertIsDisplayed().performClick()
        rule.waitForText("Wer schaut heute das Spiel?")
        rule.onNodeWithText("fussball").assertIsDisplayed()
        rule.onNodeWithText("#allgemein").assertIsDisplayed()
    }
}
