package de.quaririx.app.ui.screens.search

import de.quaririx.app.data.model.Room

// Opens the watch screen for the room's streamer.
internal fun watchRoomClick(
    onNavigateToWatch: (String) -> Unit,
    room: Room,
): () -> Unit = {
    onNavigateToWatch(room.username)
}
