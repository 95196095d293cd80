/*
 * Drives login, registration, guest entry and logout through MainActivity's UI against the StandIn
 * server. It then checks both sides: the server's EVENT lines and the activity's tokenStore.
 * restart swaps the rule's activity for a new ActivityScenario, which closeRestarted ends after
 * each test. The last test exercises CookieJarImpl on its own from several threads.
 */
package de.quaririx.app.auth

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.data.remote.interceptors.CookieJarImpl
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import de.quaririx.app.waitUntilIdle
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class AuthTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so it reads whatever rule.activity is at the time; the session test keeps it in a
     * local before restart().
     */
    private val tokenStore get() = rule.activity.tokenStore
    /**
     * Checks once without waiting.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * The register link appears only on the login screen.
     */
    private fun onLogin() = rule.waitForText("Noch kein Konto? Registrieren")

    private var restarted: ActivityScenario<MainActivity>? = null

    @After
    fun closeRestarted() { restarted?.close() }

    /** A cold start: the activity ends and a new one starts without the old one's saved state. */
    private fun restart() {
        rule.activityRule.scenario.close()
        restarted = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun logOutFromProfile() {
        rule.onNode(hasText("Profil") and hasClickAction()).performClick()
        rule.onNode(hasText("Abmelden") and hasClickAction()).performScrollTo().performClick()
        // The second Abmelden, inside the dialog, confirms the logout.
        rule.onNode(hasText("Abmelden") and hasAnyAncestor(isDialog()) and hasClickAction()).performClick()
        onLogin()
    }

    private fun typeLogin(username: String, password: String) {
        // Replacement, not input, so a second attempt overwrites what the first typed.
        field("Benutzername").performTextReplacement(username)
        field("Passwort").performTextReplacement(password)
    }

    @Test
    fun registeringANewUserLandsOnMain() {
        val name = "reg" + System.nanoTime().toString().takeLast(8)
        rule.onNodeWithText("Noch kein Konto? Registrieren").performClick()
        rule.waitForText("Konto erstellen")
        field("Benutzername").performTextInput(name)
        field("E-Mail").performTextInput("$name@example.org")
        field("Passwort").performTextInput(StandIn.PASSWORD)
        field("Passwort wiederholen").performTextInput(StandIn.PASSWORD)
        field("Geburtsdatum (JJJJ-MM-TT)").performTextInput("2000-01-01")
        // The button may sit below the visible part of the form.
        rule.onNode(hasText("Registrieren") and hasClickAction()).performScrollTo().performClick()
        rule.waitForText("Profil")
        // The server records the registration under the typed name.
        assertTrue(StandIn.events().contains("register $name"))
        assertNotNull(tokenStore.streamJwt)
    }

    @Test
    fun logoutFromProfileThenLoginAgainLandsOnMain() {
        val user = StandIn.newUser("out")
        rule.logIn(user)
        logOutFromProfile()
        // The server's events arrive asynchronously, so each one is polled for.
        rule.waitUntilIdle { StandIn.events().contains("logout $user") }
        rule.waitUntilIdle { StandIn.events().contains("chat-offline $user") }
        assertFalse(tokenStore.isLoggedIn)
        typeLogin(user, StandIn.PASSWORD)
        rule.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        rule.waitForText("Profil")
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndEmptyUsernameIsRefused() {
        val user = StandIn.newUser("bad")
        rule.waitForText("Anmelden")
        typeLogin(user, "falsch123")
        rule.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        rule.waitForText("Benutzername oder Passwort ist falsch")
        assertFalse(tokenStore.isLoggedIn)

        // An empty username gives the fill-all-fields message and keeps the app on login.
        typeLogin("", StandIn.PASSWORD)
        rule.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        rule.waitForText("Bitte alle Felder ausfüllen")
        onLogin()
        assertFalse(shown("Profil"))
    }

    @Test
    fun guestEntryLandsOnMainAndEveryTabOpensWithoutLogin() {
        val name = "g" + System.nanoTime().toString().takeLast(8)
        rule.onNodeWithText("Als Gast fortfahren").performClick()
        field("Dein Benutzername (optional)").performTextInput(name)
        rule.onNodeWithText("Als Gast beitreten").performClick()
        rule.waitForText("Profil")
        assertTrue(StandIn.events().contains("guest $name"))
        assertTrue(tokenStore.isGuestMode)
        // The stand-in refuses a guest's account calls with 401; only one from auth/me or login ends a session.
        listOf(
            "Feed" to "Für dich", "Community" to "Community waehlen", "Chats" to "missing or malformed token",
            "Wallet" to "missing or malformed token", "Profil" to name, "Streams" to "Creator Quest",
        ).forEach { (tab, marker) ->
            rule.onNode(hasText(tab) and hasClickAction()).performClick()
            // Chats and Wallet show the server's 401 text, which is their marker here.
            rule.waitForText(marker)
        }
        assertTrue(tokenStore.isGuestMode)
    }

    @Test
    fun restartWithStoredTokensSkipsLogin() {
        rule.logIn(StandIn.newUser("rst"))
        // The tokens stored by the login survive the cold start, so the app opens on the main
        // screen.
        restart()
        rule.waitForText("Profil")
    }

    @Test
    fun sessionEndedByTheServerAtStartClearsTokensAndStaysOnLogin() {
        rule.logIn(StandIn.newUser("exp"))
        val store = tokenStore
        // Ends the session on the server directly, so the app holds a token the server no longer
        // accepts.
        StandIn.call("POST", "api/auth/logout", store.streamJwt)
        restart()
        // The app clears the token once it learns the session has ended.
        rule.waitUntilIdle { store.streamJwt == null }
        onLogin()
        assertFalse(shown("Profil"))
    }

    @Test
    fun savedCredentialsOfferBiometricReLogin() {
        val user = StandIn.newUser("bio")
        rule.waitForText("Anmelden")
        typeLogin(user, StandIn.PASSWORD)
        // The only toggle on the login screen.
        rule.onNode(isToggleable()).performClick() // "Anmeldedaten für Biometrie speichern"
        rule.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        rule.waitForText("Profil")
        logOutFromProfile()

        // Lets the shadowed BiometricManager report that authentication is possible, so the
        // biometric button works.
        Shadow.extract<ShadowBiometricManager>(rule.activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        rule.onNodeWithText("Mit Biometrie anmelden").performClick()
        // The prompt is shown asynchronously after the click.
        rule.waitUntilIdle { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForText("Profil")
        assertTrue(tokenStore.biometricEnabled)

        // Another user logs in without saving: the saved password is no longer offered under that name.
        logOutFromProfile()
        typeLogin(StandIn.newUser("bio"), StandIn.PASSWORD)
        rule.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        rule.waitForText("Profil")
        logOutFromProfile()
        // After the second user's login without saving, the biometric button is gone.
        assertFalse(shown("Mit Biometrie anmelden"))
    }

    @Test
    fun cookiesOfConcurrentRequestsToOneHostAreAllKept() {
        val jar = CookieJarImpl()
        val url = "https://cookies.example/".toHttpUrl()
        fun cookie(name: String, value: String = "v") = Cookie.Builder().domain(url.host).name(name).value(value).build()
        // 100 cookies p1 to p100 are stored first.
        jar.saveFromResponse(url, (1..100).map { cookie("p$it") })
        var failure: Throwable? = null
        // Four threads each rewrite their own cookie c1 to c4 5000 times while reading the jar.
        // Any exception is kept in failure.
        val threads = (1..4).map { t ->
            Thread {
                runCatching {
                    repeat(5_000) { i ->
                        jar.saveFromResponse(url, listOf(cookie("c$t", "$i")))
                        jar.loadForRequest(url)
                    }
                }.onFailure { failure = it }
            }
        }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        assertNull(failure)
        // 100 + 4 = 104: a cookie saved again under the same name replaces the old one instead of
        // adding another.
        assertEquals(104, jar.loadForRequest(url).size)
    }
}
