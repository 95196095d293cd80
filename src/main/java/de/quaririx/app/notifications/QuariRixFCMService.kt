package de.quaririx.app.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import de.quaririx.app.MainActivity
import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.local.UserPreferences
import de.quaririx.app.data.model.DeviceTokenRequest
import de.quaririx.app.data.remote.StreamApiService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class QuariRixFCMService : FirebaseMessagingService() {

    /** The service has no generated injector; it reaches the API through the singleton component. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ServiceEntryPoint {
        fun streamApiService(): StreamApiService
        fun tokenStore(): TokenStore
        fun userPreferences(): UserPreferences
    }

    private val entryPoint
        get() = EntryPointAccessors.fromApplication(applicationContext, ServiceEntryPoint::class.java)

    override fun onMessageReceived(message: RemoteMessage) {
        // Notification payload first, data payload ("title"/"body") otherwise.
        val title = message.notification?.title ?: message.data["title"] ?: return
        val body = message.notification?.body ?: message.data["body"] ?: ""
        val channelId = message.notification?.channelId
        // Streams and messages pushes are dropped while their switch in the notification settings
        // is off.
        val prefs = entryPoint.userPreferences()
        val enabled = when (channelId) {
            "streams" -> prefs.notifyStreamsLive
            "messages" -> prefs.notifyMessages
            else -> null
        }
        if (enabled != null && !runBlocking { enabled.first() }) return
        showNotification(title, body, this, channelId)
    }

    override fun onNewToken(token: String) {
        // Kept for AuthRepository, which registers it at the next login or registration.
        val tokenStore = entryPoint.tokenStore()
        tokenStore.deviceToken = token
        if (!tokenStore.isLoggedIn) return
        val api = entryPoint.streamApiService()
        // Firebase calls this on a worker thread, so the request may block it.
        runBlocking {
            try {
                api.registerDeviceToken(DeviceTokenRequest(token))
            } catch (_: Exception) {}
        }
    }

    fun showNotification(
        title: String,
        body: String,
        context: Context,
        channelId: String? = null,
    ) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // An existing MainActivity is reused via onNewIntent, with activities above it
            // cleared, rather than recreated.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 means every notification shares one PendingIntent; FLAG_IMMUTABLE is
        // required on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel the push names (NotificationChannels' ids), as Firebase does for pushes it
        // shows itself; unnamed or unknown channels fall back to "system".
        val channel = channelId?.takeIf { nm.getNotificationChannel(it) != null } ?: "system"
        val notification = NotificationCompat.Builder(context, channel)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Current time as ID so each notification is shown separately
        nm.notify(System.currentTimeMillis().toInt(), notification)
    }
}
