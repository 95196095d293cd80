package de.quaririx.app.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import de.quaririx.app.MainActivity

class QuariRixFCMService {

    fun showNotification(
        title: String,
        body: String,
        context: Context,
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
        val notification = NotificationCompat.Builder(context, "system")
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Current time as ID so each notification is shown separately
        nm.notify(System.currentTimeMillis().toInt(), notification)
    }
}
