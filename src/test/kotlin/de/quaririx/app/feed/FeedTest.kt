/*
 * Logs in a new user after making it follow another account over REST, opens the Feed tab and
 * checks the live-room list and its filters, relying on the rooms and categories the backend
 * reached through StandIn already holds.
 */
package de.quaririx.app.feed

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** Issue 13: the Feed tab's live rooms and its filters. */
@RunWith(RobolectricTestRunner::class)
class FeedTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun feedListsLiveRoomsAndTheFollowFilterNarrowsThem() {
        val user = StandIn.newUser("fd")
        // Following before login gives the Gefolgte filter a room to show.
        StandIn.call("POST", "api/follow/dave", StandIn.token(user))
        rule.logIn(user)
        rule.onNodeWithText("Feed").performClick()
        // The room with the most viewers leads the feed.
        rule.waitForText("Pasta von Hand")
        rule.onNodeWithText("Gefolgte").performClick()
        rule.waitForText("Bundesliga-Talk")
        // The room that is not followed must leave the list once the filter applies.
        rule.waitUntil(5_000) { !shown("Pasta von Hand") }
        // A followed room keeps its category's label.
        rule.onNodeWithText("Sport").assertExists()
        // The Freunde filter yields no room, so the empty-state text appears.
        rule.onNodeWithText("Freunde").performClick()
        rule.waitForText("Gerade ist niemand live")
    }
}
