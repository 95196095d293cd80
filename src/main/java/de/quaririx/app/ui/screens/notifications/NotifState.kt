/*
 * Immutable snapshot of notification items, loading flag and unread count, replaced via copy.
 */
package de.quaririx.app.ui.screens.notifications

import de.quaririx.app.data.model.AppNotification

data class NotifState(
    val items: List<AppNotification> = emptyList(),
    val isLoading: Boolean = false,
    val unread: Int = 0
)
