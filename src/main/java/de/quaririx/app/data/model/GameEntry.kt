/*
 * Holds one game's display data, and by default ranks are enabled but the rank list is empty.
 */
package de.quaririx.app.data.model

data class GameEntry(
    val id: String,
    val name: String,
    val icon: String,
    val genre: String,
    val hasRanks: Boolean = true,
    val ranks: List<String> = emptyList()
)
