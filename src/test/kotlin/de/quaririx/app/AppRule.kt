/*
 * Adds helpers to the Compose test rule for MainActivity that poll the semantics tree with
 * waitUntil, 15 seconds by default. Server replies arrive in real time, so waiting for idleness
 * alone is not enough.
 */
package de.quaririx.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule

/**
 * The type that createAndroidComposeRule<MainActivity>() returns, named once for the tests' rule
 * fields.
 */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits (real time: the app talks to the stand-in server) until [text] is shown. */
fun AppRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Logs in through the login screen and waits for the main screen's tabs. */
fun AppRule.logIn(username: String, password: String = StandIn.PASSWORD) {
    waitForText("Anmelden")
    // Fields are found by label text together with a text-input action, which skips plain label
    // nodes with the same text.
    onNode(hasSetTextAction() and hasText("Benutzername")).performTextInput(username)
    onNode(hasSetTextAction() and hasText("Passwort")).performTextInput(password)
    onNodeWithText("Anmelden").performClick()
    // Profil is a tab on the main screen, so its appearance marks the end of login.
    waitForText("Profil")
}

/** Waits (real time) until [condition] holds, e.g. on the stand-in's state, letting the app's main thread run between checks. */
fun AppRule.waitUntilIdle(timeoutMs: Long = 15_000, condition: () -> Boolean) = waitUntil(timeoutMs) { waitForIdle(); condition() }
