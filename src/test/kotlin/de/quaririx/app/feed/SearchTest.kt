/*
 * Drives the search screen of the running MainActivity against StandIn under Robolectric. One test
 * types two letters and waits for both a user and a room to appear. It then cuts the query to one
 * letter to see the results vanish, restores it, opens the found user's profile sheet, follows
 * them and checks StandIn's following list. The other test checks that a search scheduled for two
 * letters is dropped once the text falls to one letter before its debounce ends.
 */
package de.quaririx.app.feed

import android.os.Looper
import androidx.compose.ui.test.ComposeTimeoutException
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
import java.time.Duration
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 13: search as one types; a found user opens the profile sheet. */
@RunWith(RobolectricTestRunner::class)
class SearchTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun twoLettersFindUserAndRoomAndTheUserOpensTheProfileSheet() {
        val user = StandIn.newUser("se")
        rule.logIn(user)
        rule.onNodeWithContentDescription("Suche").performClick()
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("ca")
        rule.waitForText("@carol")
        rule.waitForText("Pasta von Hand")
        field.performTextReplacement("c")
        // With one letter the list must empty, and waitUntil fails the test if the user's row is
        // still shown after 5 s.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("@carol")).fetchSemanticsNodes().isEmpty() }
        field.performTextReplacement("ca")
        rule.waitForText("@carol")
        rule.onNodeWithText("@carol").performClick()
        rule.onNodeWithText("Folgen").performClick()
        rule.waitForText("Entfolgen")
        // The follow is also checked through StandIn's API: the logged-in user's following list
        // must contain the followed username.
        rule.waitUntilIdle(10_000) { "\"username\":\"carol\"" in StandIn.call("GET", "api/social/following/$user", StandIn.token(user)) }
    }

    @Test
    fun aSearchPendingWhenTheTextDropsToOneLetterShowsNothing() {
        rule.logIn(StandIn.newUser("sp"))
        rule.onNodeWithContentDescription("Suche").performClick()
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("ca")
        field.performTextReplacement("c")
        // The search for "ca" was still waiting out its debounce: past it, it must not fill the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // This waits 3 s and expects the timeout. If the stale "ca" search had filled the list,
        // waitForText would succeed and assertThrows would fail.
        assertThrows(ComposeTimeoutException::class.java) { rule.waitForText("@carol", timeoutMs = 3_000) }
        assertTrue(rule.onAllNodes(hasText("Pasta von Hand")).fetchSemanticsNodes().isEmpty())
    }
}
