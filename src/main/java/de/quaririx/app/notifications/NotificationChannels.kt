/*
 * Registers the app's four notification channels with the system NotificationManager, each with
 * its own importance level. Calling createAll again is harmless, because re-creating an existing
 * id only updates its name and description. Importance set at first creation is kept after that.
 */
package de.quaririx.app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationChannels {
    fun createAll(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        listOf(
            NotificationChannel("streams", "Live Streams", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "Benachrichtigungen wenn gefolgten Streamern live gehen"
                enableVibration(true)
            },
            NotificationChannel("messages", "Nachrichten", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Direkte Nachrichten und @Erwähnungen im Chat"
                enableVibration(true)
            },
            NotificationChannel("wallet", "Wallet", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Wallet-Transaktionen, Schatztruhen und Geschenke"
            },
            NotificationChannel("system", "System", NotificationManager.IMPORTANCE_MIN).apply {
                description = "Systembenachrichtigungen"
            },
        ).forEach { nm.createNotificationChannel(it) }
    }
}
