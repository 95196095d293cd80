package de.quaririx.app.update

/**
 * Answer of GET api/app/latest on the stream host. Every field has a default, so absent JSON keys
 * keep these values.
 */
data class AppUpdateInfo(
    val versionName: String = "",
    val notes: String = ""
)
