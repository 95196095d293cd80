package de.quaririx.app.streams

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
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

/** Issue 7: the Streams tab's room list and the stream feed. */
@RunWith(RobolectricTestRunner::class)
class StreamsTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun streamsTabListsLiveRoomsAndTheFollowFilterNarrowsThem() {
        val user = StandIn.newUser("st")
        StandIn.call("POST", "api/follow/dave", StandIn.token(user))
        rule.logIn(user)
        rule.waitForText("Battle-Abend: wer hält durch?")
        rule.waitForText("Bundesliga-Talk")
        rule.onNodeWithText("Gefolgte").performClick()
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
        rule.waitForText(live[1])
        rule.onNodeWithText(live[1]).performClick()
        rule.onNodeWithText("Stream ansehen").performClick()
        rule.waitUntil(5_000) { !shown("Stream ansehen") }
        rule.onNodeWithText(live[1]).assertExists()
        rule.onRoot().performTouchInput { swipeUp() }
        rule.waitForText(live[2])
        rule.waitUntil(5_000) { !shown(live[1]) }
        // Without a room (the top bar's live feed) it opens on the first room.
        rule.onNodeWithContentDescription("Zurück").performClick()
        rule.onNodeWithContentDescription("Live-Feed").performClick()
        rule.waitForText(live[0])
    }
}
