/*
 * Checks the app's push handling under Robolectric. Launching MainActivity must register four
 * notification channels, and the messaging service must turn incoming messages into notifications
 * on a chosen channel. A token received before login must reach the server once the user logs in.
 * Results are read through the shadow of the system NotificationManager, or through StandIn's
 * event log for the token.
 */
package de.quaririx.app.push

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitUntilIdle
import de.quaririx.app.notifications.QuariRixFCMService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 14: notification channels, pushes shown as notifications, the device token. */
@RunWith(RobolectricTestRunner::class)
class PushTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The same system service the app posts to, so shadowOf(nm) lists everything the service has
     * shown.
     */
    private val nm = context.getSystemService(NotificationManager::class.java)!!

    /**
     * Builds the service through Robolectric's lifecycle, so its onCreate has run before a message
     * or token is handed to it; each call gives a new instance.
     */
    private fun service() = Robolectric.buildService(QuariRixFCMService::class.java).create().get()

    /** A push as Firebase hands it over: notification payload keys (gcm.n.*) or plain data. */
    private fun push(vararg pairs: Pair<String, String>) =
        RemoteMessage(Bundle().apply { pairs.forEach { (k, v) -> putString(k, v) } })

    @Test
    fun launchCreatesTheChannels() {
        // The maps are compared whole, so a missing, extra or re-ranked channel fails the test
        // while channel order does not matter.
        assertEquals(
            mapOf(
                "streams" to NotificationManager.IMPORTANCE_DEFAULT,
                "messages" to NotificationManager.IMPORTANCE_HIGH,
                "wallet" to NotificationManager.IMPORTANCE_LOW,
                "system" to NotificationManager.IMPORTANCE_MIN,
            ),
            nm.notificationChannels.associate { it.id to it.importance }
        )
    }

    @Test
    fun pushShowsANotificationThatOpensMainActivity() {
        service().onMessageReceived(push("gcm.n.e" to "1", "gcm.n.title" to "Alice ist live", "gcm.n.body" to "Jetzt einschalten"))
        // single() fails unless exactly one notification was posted for this push.
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("Alice ist live", shadowOf(n).contentTitle)
        assertEquals("Jetzt einschalten", shadowOf(n).contentText)
        // The tap target is read from the PendingIntent's saved Intent, whose component must name
        // MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun pushGoesToItsChannelAndOneWithoutTitleIsDropped() {
        val service = service()
        val channels = listOf(
            push("gcm.n.e" to "1", "gcm.n.title" to "Neue Nachricht", "gcm.n.android_channel_id" to "messages"),
            push("gcm.n.e" to "1", "gcm.n.title" to "Unbekannt", "gcm.n.android_channel_id" to "gibtsnicht"),
            push("title" to "Datenpush", "body" to "nur data"),
            push("body" to "ohne Titel"),
        ).map {
            service.onMessageReceived(it)
            // singleOrNull gives null when nothing was posted, and cancelAll clears each result so
            // every push is judged alone. A known channel id is kept, while an unknown id and a
            // data-only push both fall back to system. A push with no title posts nothing.
            val posted = shadowOf(nm).allNotifications.singleOrNull()?.channelId
            nm.cancelAll()
            posted
        }
        assertEquals(listOf("messages", "system", "system", null), channels)
    }

    @Test
    fun newTokenFromBeforeLoginReachesTheServerAtLogin() {
        val user = StandIn.newUser("tp")
        val token = "fcm-$user"
        service().onNewToken(token)
        rule.logIn(user)
        // Polls until StandIn logs the device-token line, which needs the token from onNewToken to
        // be kept until logIn and then sent with the user and platform.
        rule.waitUntilIdle { StandIn.events().contains("device-token $user $token android") }
    }
}
