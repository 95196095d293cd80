/*
 * Describes one player's entry for a single game; Gson maps the snake_case JSON keys to these
 * fields, and every field has a default, so any subset of them can be passed.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Each construction without an explicit id draws a new random UUID string, so two default-built
 * profiles never share an id, while copy() keeps the existing one.
 */
data class GameProfile(
    val id: String = UUID.randomUUID().toString(),
    @SerializedName("game_id") val gameId: String = "",
    @SerializedName("game_name") val gameName: String = "",
    @SerializedName("game_icon") val gameIcon: String = "🎮",
    @SerializedName("game_genre") val gameGenre: String = "",
    @SerializedName("in_game_name") val inGameName: String = "",
    val rank: String? = null,
    val platform: String = "PC",
    @SerializedName("hours_played") val hoursPlayed: Int? = null,
    @SerializedName("win_rate") val winRate: Float? = null,
    @SerializedName("is_main") val isMain: Boolean = false,
    val badges: List<String> = emptyList()
)
