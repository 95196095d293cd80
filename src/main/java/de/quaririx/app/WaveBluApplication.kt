/*
 * Sets up Hilt for the app process and, in onCreate after the superclass call, registers the
 * notification channels through NotificationChannels.createAll.
 */
package de.quaririx.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import de.quaririx.app.notifications.NotificationChannels

@HiltAndroidApp(Application::class)
class WaveBluApplication : Hilt_WaveBluApplication() {
    override fun onCreate() {
        super.onCreate()
        NotificationChannels.createAll(this)
    }
}
