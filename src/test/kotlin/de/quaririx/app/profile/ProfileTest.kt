/*
 * Drives the profile page of MainActivity against StandIn, covering counts, bio, following,
 * two-factor setup, notification settings and pushes, the parental request, the avatar, studio
 * payouts and the legal page. Each test logs in through openProfile, reaches lower rows with
 * menu(), and checks results on screen and through StandIn's API with the user's token. Image
 * pickers are answered by pickImage. For two-factor, totp() computes codes from the secret read
 * off the displayed otpauth URL.
 */
package de.quaririx.app.profile

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.messaging.RemoteMessage
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.notifications.QuariRixFCMService
import de.quaririx.app.waitForText
import de.quaririx.app.waitUntilIdle
import java.io.ByteArrayInputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ProfileTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    private fun openProfile(user: String, password: String = StandIn.PASSWORD) {
        rule.logIn(user, password)
        rule.onNodeWithText("Profil").performClick()
        // Waiting for the edit button makes sure the profile page has loaded before the test goes
        // on.
        rule.waitForText("Profil bearbeiten")
    }

    /** Taps a row of the profile page's menus (below the fold). */
    private fun menu(title: String) {
        rule.onNodeWithText(title).performScrollTo().performClick()
    }

    /** A social count on the page: the clickable column holds the number and its label. */
    private fun waitForStat(label: String, count: Int) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(label) and hasText("$count")).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the open document picker (ActivityResultContracts.GetContent) with a small image. */
    private fun pickImage() {
        // nanoTime makes the URI unique per call, so a second pick never reuses an earlier
        // registration. The call must follow the tap that opened the picker, because
        // nextStartedActivityForResult takes the intent that tap started.
        val uri = Uri.parse("content://de.quaririx.test/pick-${System.nanoTime()}.png")
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)))
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun profileShowsNameAndTheStandInsFollowerCounts() {
        val user = StandIn.newUser("pn")
        // Two other accounts follow the new user through the API before the page opens, so the
        // page must show 2 followers and 0 followed.
        StandIn.call("POST", "api/follow/$user", StandIn.token("bob", "bob123"))
        StandIn.call("POST", "api/follow/$user", StandIn.token("carol", "carol123"))
        openProfile(user)
        rule.waitForText(user)
        waitForStat("Follower", 2)
        waitForStat("Folge ich", 0)
    }

    // A text field in a dialog never gets idle at widths above 320dp (robolectric/robolectric#8460).
    @Test
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun editedBioIsSavedAndShownAgainAfterReopening() {
        val user = StandIn.newUser("pb")
        val bio = "Segelt gern $user"
        openProfile(user)
        rule.onNodeWithText("Profil bearbeiten").performClick()
        rule.onNode(hasSetTextAction() and hasText("Bio")).performTextInput(bio)
        rule.onNodeWithText("Speichern").performClick()
        rule.waitForText(bio)
        // The bio is also checked in the JSON of the user's own record from the API.
        assertTrue(StandIn.call("GET", "api/auth/me", StandIn.token(user)).contains("\"bio\":\"$bio\""))

        rule.onNodeWithText("Profil bearbeiten").performClick()
        // Reopening the dialog must prefill the field with the saved bio.
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction() and hasText(bio)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun followFromTheFollowersListFlipsAndCountsChange() {
        val user = StandIn.newUser("pf")
        StandIn.call("POST", "api/follow/$user", StandIn.token("bob", "bob123"))
        openProfile(user)
        waitForStat("Follower", 1)
        waitForStat("Folge ich", 0)
        // The clickable Follower column with count 1 opens the list, where the follower's row
        // offers Folgen.
        rule.onNode(hasText("Follower") and hasText("1") and hasClickAction()).performClick()
        rule.waitForText("@bob")
        rule.onNodeWithText("Folgen").performClick()
        rule.waitForText("Entfolgen")
        waitForStat("Folge ich", 1)
        // Following back must raise the user's following count to 1 both on the page and in the
        // stats JSON.
        assertTrue(StandIn.call("GET", "api/social/stats/$user", StandIn.token(user)).contains("\"following\":1"))
    }

    @Test
    fun twoFactorTurnsOnWithTheStandInsCodeRefusesAWrongOneAndTurnsOff() {
        val user = StandIn.newUser("pt")
        openProfile(user)
        menu("2-Faktor-Authentifizierung")
        rule.waitForText("otpauth://", substring = true)
        val url = rule.onNode(hasText("otpauth://", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString { it.text }
        // The secret is the base32 value of the secret= parameter, made of the letters A to Z and
        // the digits 2 to 7.
        val secret = Regex("secret=([A-Z2-7]+)").find(url)!!.groupValues[1]
        // These are the codes for the previous, current and next 30 s step. The wrong code is
        // chosen so that it is not valid for any of the three.
        val valid = (-1..1).map { totp(secret, it) }
        val code = rule.onNode(hasSetTextAction() and hasText("Code"))

        code.performTextInput(listOf("000000", "111111").first { it !in valid })
        rule.onNodeWithText("Bestätigen").performClick()
        rule.waitForText("Der Code ist ungültig", substring = true)
        val token = StandIn.token(user)
        // A refused code must leave 2FA switched off at StandIn.
        assertTrue(StandIn.call("GET", "api/auth/2fa/status", token).contains("\"enabled\":false"))

        // performTextReplacement clears the wrong code before the current step's code is entered.
        code.performTextReplacement(totp(secret, 0))
        rule.onNodeWithText("Bestätigen").performClick()
        rule.waitForText("2FA erfolgreich aktiviert!")
        rule.waitForText("Beim Anmelden in dieser App wird kein Code abgefragt.", substring = true)
        assertTrue(StandIn.call("GET", "api/auth/2fa/status", token).contains("\"enabled\":true"))

        rule.onNodeWithText("2FA deaktivieren").performClick()
        rule.waitForText("2FA deaktiviert")
        assertTrue(StandIn.call("GET", "api/auth/2fa/status", token).contains("\"enabled\":false"))
    }

    @Test
    fun notificationSettingSurvivesAnAppRestartAndSilencesItsPushes() {
        openProfile(StandIn.newUser("ps"))
        menu("Benachrichtigungen")
        rule.waitForText("Nachrichten")
        // The switches in sheet order: Stream gestartet, Nachrichten, System, ...
        val switchIs = { i: Int, on: Boolean ->
            rule.waitUntil(15_000) { rule.onAllNodes(isToggleable())[i].fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState(on) }
        }
        // Switch 0 starts on, and the tap must turn it off before the activity is rebuilt.
        switchIs(0, true)
        rule.onAllNodes(isToggleable())[0].performClick()
        switchIs(0, false)

        // recreate() rebuilds the activity, so the switch states checked below must survive that
        // rebuild.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Nachrichten")
        switchIs(0, false)
        switchIs(1, true)

        // A push as Firebase hands it over, one for each channel: only the messages one is shown.
        val service = Robolectric.buildService(QuariRixFCMService::class.java).create().get()
        listOf("streams", "messages").forEach { channel ->
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                // The bundle uses Firebase's notification keys and sets the channel name as both
                // title and channel id, so each push can be told apart by its channel.
                putString("gcm.n.e", "1"); putString("gcm.n.title", channel); putString("gcm.n.android_channel_id", channel)
            }))
        }
        val nm = rule.activity.getSystemService(NotificationManager::class.java)
        // Exactly one notification must exist, on the messages channel. The streams push is not
        // shown because its switch was turned off.
        assertEquals(listOf("messages"), shadowOf(nm).allNotifications.map { it.channelId })
    }

    @Test
    fun parentalRequestReachesTheStandInAndItsStatusShows() {
        val user = StandIn.newUser("pp")
        openProfile(user)
        menu("Jugendschutz")
        rule.onNode(hasSetTextAction() and hasText("Geburtsdatum")).performTextInput("2010-05-01")
        rule.onNode(hasSetTextAction() and hasText("Name des Erziehungsberechtigten")).performTextInput("Eva Muster")
        rule.onNode(hasSetTextAction() and hasText("E-Mail des Erziehungsberechtigten")).performTextInput("eva@example.org")
        rule.onNodeWithText("Dokument hochladen").performClick()
        pickImage()
        // The changed label shows that the picked document reached the form.
        rule.onNodeWithText("Dokument ausgewaehlt").assertExists()
        rule.onNodeWithText("Antrag absenden").performClick()
        val token = StandIn.token(user)
        // StandIn's parental status is polled until it reads pending, and only then must the page
        // show it.
        rule.waitUntilIdle { StandIn.call("GET", "api/parental/status", token).contains("\"status\":\"pending\"") }
        rule.waitForText("Antrag in Bearbeitung")
        rule.waitForText("Ausstehend")
    }

    @Test
    fun avatarChangeUploadsTheImageAndSetsItOnTheProfile() {
        val user = StandIn.newUser("pa")
        openProfile(user)
        // The avatar is found by the first letter of the user name, and tapping it opens the
        // dialog with the image chooser.
        rule.onAllNodesWithText(user.take(1))[0].performClick()
        rule.onNodeWithText("Bild auswählen").performClick()
        pickImage()
        val token = StandIn.token(user)
        // The change counts once the user record's avatar field holds a URL starting with http.
        rule.waitUntilIdle { StandIn.call("GET", "api/auth/me", token).contains("\"avatar\":\"http") }
    }

    @Test
    fun studioShowsAnalyticsAndARequestedPayoutAppearsInTheList() {
        openProfile("alice", "alice123")
        rule.onNodeWithText("Musik Studio").performClick()
        rule.onNodeWithText("Analytics").performClick()
        rule.waitForText("57 Zuschauer · 210 Likes", substring = true)

        rule.onNodeWithText("Monetarisierung").performClick()
        val credits = rule.onNode(hasSetTextAction() and hasText("Credits"))
        val request = rule.onNode(hasText("Auszahlung beantragen") and hasClickAction())
        rule.onNode(hasSetTextAction() and hasText("PayPal-E-Mail")).performTextInput("alice@example.org")
        credits.performTextInput("999")
        request.performClick()
        // 999 is below the 1000-credit minimum, so the request is refused with that message.
        rule.waitForText("Mindestbetrag: 1.000 Credits")

        // A nanoTime of 123456789 gives 1000 + 189 = 1189. The varying amount lets the list line
        // and the API check match this request rather than an earlier payout of the same account.
        val amount = 1000 + System.nanoTime() % 900
        credits.performTextReplacement("$amount")
        request.performClick()
        rule.waitForText("$amount Credits · ", substring = true)
        rule.waitForText("PayPal · ", substring = true)
        // The trailing comma stops a longer number that begins with the same digits from matching.
        assertTrue(StandIn.call("GET", "api/me/payouts", StandIn.token("alice", "alice123")).contains("\"credits\":$amount,"))
    }

    @Test
    fun legalPageOpens() {
        openProfile(StandIn.newUser("pl"))
        menu("Rechtliches")
        rule.waitForText("Impressum & Datenschutz")
    }

    /** RFC 6238: HMAC-SHA1 over the 30 s step counter, 6 digits; [offset] steps from now. */
    private fun totp(secret: String, offset: Int): String {
        // Each base32 character becomes its 5-bit index, padded to five digits; for example, C is
        // 2 and gives 00010. The bit strings are then joined.
        val bits = secret.map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(it).toString(2).padStart(5, '0') }.joinToString("")
        // The bits are cut into bytes, and a last group shorter than 8 bits is dropped. For
        // example, 16 characters give 80 bits, which is 10 bytes.
        val key = bits.chunked(8).filter { it.length == 8 }.map { it.toInt(2).toByte() }.toByteArray()
        // The time step is Unix milliseconds divided by 30 000, shifted by offset steps.
        val step = System.currentTimeMillis() / 30_000 + offset
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
            .doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array())
        // The low 4 bits of the last of the 20 HMAC-SHA1 bytes pick a start of 0 to 15. The four
        // bytes from there form a 31-bit number with the top bit masked off.
        val o = mac[19].toInt() and 0xf
        val n = ((mac[o].toInt() and 0x7f) shl 24) or ((mac[o + 1].toInt() and 0xff) shl 16) or
            ((mac[o + 2].toInt() and 0xff) shl 8) or (mac[o + 3].toInt() and 0xff)
        // The code is the last six decimal digits, zero-padded: 1234567 gives 234567 and 42 gives
        // 000042.
        return "%06d".format(n % 1_000_000)
    }
}
