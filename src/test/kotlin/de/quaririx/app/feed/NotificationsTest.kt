/*
 * Creates a user with two new followers over REST, opens the notifications screen, and checks the
 * list and its unread badge. It then marks everything read and waits until both the server's count
 * and the badge are gone.
 */
package de.quaririx.app.feed

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import de.quaririx.app.waitUntilIdle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 13: the notifications list with its unread count and mark-all-read. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the unread count from the raw response with a regex; the !! throws if the body has no
     * unread number.
     */
    private fun unread(token: String) =
        Regex("\"unread\":(\\d+)").find(StandIn.call("GET", "api/notifications", token))!!.groupValues[1].toInt()

    @Test
    fun listShowsTheNotificationsAndMarkAllReadClearsThemOnTheServer() {
        // Two fresh followers give two unread "Neuer Follower" notifications.
        val user = StandIn.newUser("nt")
        repeat(2) { StandIn.call("POST", "api/follow/$user", StandIn.token(StandIn.newUser("nf"))) }
        rule.logIn(user)
        rule.onNodeWithContentDescription("Benachrichtigungen").performClick()
        rule.waitForText("Neuer Follower")
        assertEquals(2, rule.onAllNodesWithText("Neuer Follower").fetchSemanticsNodes().size)
        rule.onNodeWithText("2").assertExists()
        rule.onNodeWithText("Alle gelesen").performClick()
        val token = StandIn.token(user)
        // The server is polled until its unread count reaches zero, with the token fetched once
        // outside the loop.
        rule.waitUntilIdle(10_000) { unread(token) == 0 }
        // The badge showing 2 then leaves the screen.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("2").fetchSemanticsNodes().isEmpty() }
    }
}
