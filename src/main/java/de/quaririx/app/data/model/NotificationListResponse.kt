/*
 * Wraps a list of notifications together with their total and unread counts.
 */
package de.quaririx.app.data.model

data class NotificationListResponse(
    val notifications: List<AppNotification> = emptyList(),
    val total: Int = 0,
    val unread: Int = 0,
)
