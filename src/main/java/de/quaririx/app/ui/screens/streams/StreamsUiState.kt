/*
 * Immutable snapshot of the streams screen: load status, error text, three room lists, featured
 * rooms, and the chosen filter and mode.
 */
package de.quaririx.app.ui.screens.streams

import de.quaririx.app.data.model.Room

data class StreamsUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val allRooms: List<Room> = emptyList(),
    val friendRooms: List<Room> = emptyList(),
    val followRooms: List<Room> = emptyList(),
    val featuredRooms: List<Room> = emptyList(),
    val filter: StreamFilter = StreamFilter.ALL,
    val mode: DashboardMode = DashboardMode.WATCH
) {
    /**
     * Recomputed on every read from filter, so switching the filter needs no reload.
     */
    val displayedRooms: List<Room>
        get() = when (filter) {
            StreamFilter.ALL -> allRooms
            StreamFilter.FRIENDS -> friendRooms
            StreamFilter.FOLLOWING -> followRooms
        }
}
