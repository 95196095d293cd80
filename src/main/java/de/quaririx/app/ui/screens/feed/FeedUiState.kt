/*
 * Feed state holding the loaded live rooms and a derived list filtered by the selected filter
 * label.
 */
package de.quaririx.app.ui.screens.feed

import de.quaririx.app.data.model.Room

/**
 * rooms holds every live room loaded; liveRooms is computed on every read from the selected
 * filter, so changing the filter needs no reload.
 */
data class FeedUiState(
    val isLoading: Boolean = false,
    val selectedFilter: String = "Für dich",
    val rooms: List<Room> = emptyList(),
) {
    /**
     * Any label other than "Freunde" or "Gefolgte", including the default, shows all rooms.
     */
    val liveRooms: List<Room>
        get() = when (selectedFilter) {
            "Freunde" -> rooms.filter { it.category == "friends" }
            "Gefolgte" -> rooms.filter { it.category == "following" }
            else -> rooms
        }
}
