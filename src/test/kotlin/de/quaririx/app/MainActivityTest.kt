/*
 * Starts the app against the StandIn server and checks that it opens on the login screen with the
 * activity's tokenStore and callManager set. The cast throws if callManager is not a CallManager.
 */
package de.quaririx.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import de.quaririx.app.ui.screens.call.CallManager
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheLoginScreenWithTheHiltGraph() {
        rule.waitForText("Noch kein Konto? Registrieren")
        assertNotNull(rule.activity.tokenStore)
        assertNotNull(rule.activity.callManager as CallManager)
    }
}
