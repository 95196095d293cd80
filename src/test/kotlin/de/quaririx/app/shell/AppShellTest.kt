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
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    private fun tab(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun mainShown() = rule.onAllNodes(hasContentDescription("Suche")).fetchSemanticsNodes().isNotEmpty()

    /** Runs [open] from main, waits until main is replaced by a screen showing [marker], then goes back to main. */
    private fun pushed(marker: String, open: () -> Unit) {
        open()
        rule.waitUntil(15_000) { !mainShown() && shown(marker) }
        Espresso.pressBack()
        rule.waitUntil(15_000) { mainShown() }
    }

    @Test
    fun eachTabShowsItsScreen() {
        rule.logIn(StandIn.newUser("tab"))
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
    fun dmCallShowsCallScreenAndBackLeavesTheFloatingIndicator() {
        val user = StandIn.newUser("cal")
        // alice writes first (stand-in setup), so the chats list leads to her DM screen.
        val alice = JSONObject(StandIn.call("GET", "api/sso/bridge", StandIn.token("alice", "alice123"))).getString("token")
        val id = JSONObject(StandIn.call("POST", "api/dm/start", alice, """{"username":"$user"}""")).getInt("userId")
        StandIn.call("POST", "api/dm/$id", alice, """{"content":"Ruf mich an"}""")
        rule.logIn(user)
        tab("Chats")
        rule.waitForText("alice")
        rule.onNodeWithText("alice").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("Sprachanruf")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Sprachanruf").performClick()
        rule.waitForText("Warte auf Annahme...")

        Espresso.pressBack()
        rule.waitForText("Anruf…")
        rule.onNodeWithContentDescription("Sprachanruf").assertExists() // still on the DM screen
        assertFalse(shown("Warte auf Annahme..."))

        rule.onNodeWithText("Anruf…").performClick()
        rule.waitForText("Warte auf Annahme...")
        // The hang-up button is the round icon 10 dp above its "Auflegen" caption.
        rule.onNodeWithText("Auflegen").performTouchInput { click(Offset(centerX, -46.dp.toPx())) }
        rule.waitUntil(5_000) { !shown("Warte auf Annahme...") && !shown("Anruf…") }
        assertNull(rule.activity.callManager.call.value)
    }
}
