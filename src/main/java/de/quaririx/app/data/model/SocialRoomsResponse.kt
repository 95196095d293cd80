/*
 * Wraps a JSON rooms array, giving an empty list when it is absent.
 */
package de.quaririx.app.data.model

data class SocialRoomsResponse(
    val rooms: List<Room> = emptyList(),
)
