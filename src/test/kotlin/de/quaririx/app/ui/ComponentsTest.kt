/*
 * Renders LiveBadge and VerifiedBadge inside WaveBluTheme with a bare compose rule, with no
 * activity or server. Checks the badge text and the accessibility description built from the
 * badge's argument.
 */
package de.quaririx.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import de.quaririx.app.ui.components.LiveBadge
import de.quaririx.app.ui.components.VerifiedBadge
import de.quaririx.app.ui.theme.WaveBluTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun themedBadgesShowTheirTextAndDescription() {
        rule.setContent {
            WaveBluTheme {
                Column {
                    LiveBadge()
                    VerifiedBadge("partner")
                }
            }
        }
        rule.onNodeWithText("LIVE").assertExists()
        // The description puts the argument in parentheses: partner gives verifiziert (partner).
        rule.onNodeWithContentDescription("verifiziert (partner)").assertExists()
    }
}
