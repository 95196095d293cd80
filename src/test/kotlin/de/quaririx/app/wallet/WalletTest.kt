/*
 * Tests the Wallet tab against StandIn: balances and history, the once-a-day Funken claim,
 * transfers and gifts to users found by a debounced search, shop purchases, and a store purchase
 * that ends unpaid. Each test starts a new user, whose wallet starts at 100 FUNKEN and 0 CREDITS.
 * Money moves either through the UI or straight through StandIn's API. Results are checked both on
 * screen and through balance, which reads the wallet answer with a regex.
 */
package de.quaririx.app.wallet

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    private fun openWallet(user: String) {
        rule.logIn(user)
        rule.onNodeWithText("Wallet").performClick()
        // Taegliche Funken is the daily-claim section, used as the sign that the wallet has
        // loaded.
        rule.waitForText("Taegliche Funken")
    }

    /** The stand-in's balance of [currency] for [user]. */
    private fun balance(user: String, currency: String): Long =
        Regex("\"$currency\":(\\d+)").find(StandIn.call("GET", "api/me/wallet", StandIn.token(user)))!!.groupValues[1].toLong()

    /**
     * Any node whose whole text equals amount counts, so another number on screen with the same
     * digits would also satisfy the wait.
     */
    private fun waitForBalance(amount: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(amount).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun walletShowsTheStandInsBalancesAndHistory() {
        val user = StandIn.newUser("wb")
        // Another account sends 321 CREDITS before login. The wallet then loads with 321 credits
        // next to the untouched 100 Funken, plus one history entry from that sender.
        StandIn.call("POST", "api/wallet/transfer", StandIn.token("emma", "emma123"),
            """{"toUsername":"$user","currency":"CREDITS","amount":321}""")
        openWallet(user)
        waitForBalance("321")
        assertTrue(rule.onAllNodesWithText("100").fetchSemanticsNodes().isNotEmpty())
        rule.waitForText("+321 CREDITS")
        rule.waitForText("Von emma")
    }

    @Test
    fun dailyFunkenRaisesTheFunkenBalanceOnce() {
        val user = StandIn.newUser("wd")
        openWallet(user)
        waitForBalance("100")
        rule.onNodeWithText("Abholen").performClick()
        // Claiming adds 50, so 100 becomes 150, and the button turns into a disabled Abgeholt.
        waitForBalance("150")
        rule.onNodeWithText("Abgeholt").assertIsNotEnabled()
        assertEquals(150L, balance(user, "FUNKEN"))
    }

    @Test
    fun aSecondDailyClaimTheSameDayIsRefusedAndShown() {
        val user = StandIn.newUser("wr")
        // The day's claim is made through the API before login. The wallet opens at 150, and the
        // app's own claim must be refused with the balance unchanged.
        StandIn.call("POST", "api/wallet/daily-funken", StandIn.token(user))
        openWallet(user)
        waitForBalance("150")
        rule.onNodeWithText("Abholen").performClick()
        rule.waitForText("heute schon abgeholt", substring = true)
        assertEquals(150L, balance(user, "FUNKEN"))
    }

    @Test
    fun transferToAUserFoundBySearchMovesTheAmount() {
        val user = StandIn.newUser("wt")
        val to = StandIn.newUser("wt")
        openWallet(user)
        waitForBalance("100")
        rule.onNode(hasText("Transfer") and hasClickAction()).performClick()
        // Typing the name minus its last character means the recipient must be found by a partial
        // match and then picked from the results.
        rule.onNode(hasSetTextAction() and hasText("Empfaenger")).performTextInput(to.dropLast(1))
        // The search waits 300 ms (debounce) on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(to) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText(to) and hasClickAction()).performClick()
        rule.onNodeWithText("50 FUNKEN senden").performClick()
        rule.waitForText("50 FUNKEN an @$to gesendet!")
        // 50 goes across: the sender keeps 100 − 50 = 50, and the recipient gets 100 + 50 = 150.
        assertEquals(50L, balance(user, "FUNKEN"))
        assertEquals(150L, balance(to, "FUNKEN"))
    }

    @Test
    fun aTransferOfMoreThanTheBalanceIsRefused() {
        val user = StandIn.newUser("wm")
        val to = StandIn.newUser("wm")
        openWallet(user)
        waitForBalance("100")
        rule.onNode(hasText("Transfer") and hasClickAction()).performClick()
        rule.onNode(hasSetTextAction() and hasText("Empfaenger")).performTextInput(to)
        // The sheet's guard: more than the shown balance cannot be sent.
        rule.onNode(hasText("200") and hasClickAction()).performClick()
        // 200 exceeds the 100 shown, so the send button stays disabled.
        rule.onNodeWithText("200 FUNKEN senden").assertIsNotEnabled()
        // The stand-in's refusal: the balance shrank elsewhere since the wallet was loaded.
        StandIn.call("POST", "api/wallet/transfer", StandIn.token(user), """{"toUsername":"$to","currency":"FUNKEN","amount":60}""")
        // The app still shows 100, so the 100 chip is offered. The server holds 100 − 60 = 40 and
        // refuses, leaving 40 for the sender and 100 + 60 = 160 for the recipient.
        rule.onNode(hasText("100") and hasClickAction()).performClick()
        rule.onNodeWithText("100 FUNKEN senden").performClick()
        rule.waitForText("Nicht genug FUNKEN: 40 vorhanden")
        assertEquals(40L, balance(user, "FUNKEN"))
        assertEquals(160L, balance(to, "FUNKEN"))
    }

    @Test
    fun giftsToUsersFoundBySearchMoveTheirFunkenAndAGiftAboveTheBalanceIsRefused() {
        val user = StandIn.newUser("wf")
        val first = StandIn.newUser("wf")
        val second = StandIn.newUser("wf")
        // The gift entry is offered from 200 Funken on.
        StandIn.call("POST", "api/wallet/transfer", StandIn.token("alice", "alice123"),
            """{"toUsername":"$user","currency":"FUNKEN","amount":200}""")
        openWallet(user)
        // The 100 starting Funken plus the 200 received give 300, enough to unlock the gift entry.
        waitForBalance("300")
        // gift opens the sheet, types the search, lets the 300 ms debounce pass and fills in the
        // amount. Picking a result and confirming are left to the caller.
        fun gift(search: String, amount: String) {
            rule.onNode(hasText("Funken verschenken") and hasClickAction()).performClick()
            rule.onNode(hasSetTextAction() and hasText("Empfaenger")).performTextInput(search)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            rule.onNode(hasSetTextAction() and hasText("Menge")).performTextInput(amount)
        }
        for ((to, amount) in listOf(first to 20, second to 30)) {
            // Each gift searches by a prefix of the recipient's name, and the exact name must then
            // be picked from the results.
            gift(to.dropLast(1), "$amount")
            rule.waitUntil(15_000) { rule.onAllNodes(hasText(to) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasText(to) and hasClickAction()).performClick()
            rule.onNodeWithText("$amount Funken schenken").performClick()
            rule.waitForText("$amount Funken an @$to geschenkt!")
        }
        // Both transfers must appear in StandIn's event log. Gifts of 20 and 30 leave the sender
        // 300 − 50 = 250, and the recipients 120 and 130.
        assertTrue(StandIn.events().containsAll(listOf("transfer $user->$first FUNKEN 20", "transfer $user->$second FUNKEN 30")))
        assertEquals(120L, balance(first, "FUNKEN"))
        assertEquals(130L, balance(second, "FUNKEN"))
        waitForBalance("250")
        // 251 is one more than the 250 left, so the server refuses it and the balance stays at
        // 250.
        gift(first, "251")
        rule.onNodeWithText("251 Funken schenken").performClick()
        rule.waitForText("Nicht genug FUNKEN: 250 vorhanden", substring = true)
        assertEquals(250L, balance(user, "FUNKEN"))
    }

    @Test
    fun buyingAShopItemLowersTheBalanceAndAnUnaffordableOneIsRefused() {
        val user = StandIn.newUser("ws")
        openWallet(user)
        waitForBalance("100")
        rule.onNode(hasText("Shop") and hasClickAction()).performClick()
        rule.onNodeWithText("Geschenke").performClick()
        // A gift the stand-in marks as not available cannot be tapped.
        rule.onNodeWithText("Drache").assertIsNotEnabled()
        rule.onNodeWithText("Krone").performClick()
        rule.waitForText("Nicht genug CREDITS für Krone", substring = true)
        rule.onNodeWithText("Rose").performClick()
        rule.waitForText("Rose gekauft")
        // Rose is paid in Funken: 100 drops to 90.
        waitForBalance("90")
        assertEquals(90L, balance(user, "FUNKEN"))
    }

    @Test
    fun aGooglePlayPurchaseEndsUnpaid() {
        val user = StandIn.newUser("wg")
        openWallet(user)
        rule.onNode(hasText("Shop") and hasClickAction()).performClick()
        // Index 0 picks the first pack's quantity field and its Kaufen button.
        rule.onAllNodes(hasSetTextAction() and hasText("Anzahl"))[0].performTextInput("500")
        rule.onAllNodes(hasText("Kaufen") and hasClickAction())[0].performClick()
        rule.waitForText("Produkt bei Google Play nicht verfuegbar")
        // The purchase fails before any payment, so CREDITS stays at 0.
        assertEquals(0L, balance(user, "CREDITS"))
    }
}
