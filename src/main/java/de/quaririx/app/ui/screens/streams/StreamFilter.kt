/*
 * Choice of room list that StreamsUiState.displayedRooms hands to the screen.
 */
package de.quaririx.app.ui.screens.streams

enum class StreamFilter { ALL, FRIENDS, FOLLOWING }
