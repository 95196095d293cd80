/*
 * Describes one external gaming account and supplies the fixed set of supported platforms, each of
 * which starts out unlinked.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class GamingPlatform(
    val id: String,
    val name: String,
    val icon: String,
    val username: String? = null,
    @SerializedName("is_linked") val isLinked: Boolean = false,
    @SerializedName("profile_url") val profileUrl: String? = null
) {
    companion object {
        /**
         * Builds a new list on each call; its twelve entries pass only id, name and icon, so every
         * one starts unlinked with null username and profileUrl. The ids are distinct, but Steam
         * and Xbox share the same icon.
         */
        fun allPlatforms() = listOf(
            GamingPlatform("steam", "Steam", "🎮"),
            GamingPlatform("riot", "Riot Games", "🗡️"),
            GamingPlatform("faceit", "FACEIT", "🎯"),
            GamingPlatform("xbox", "Xbox", "🎮"),
            GamingPlatform("psn", "PlayStation", "🕹️"),
            GamingPlatform("battlenet", "Battle.net", "🌊"),
            GamingPlatform("epic", "Epic Games", "⚡"),
            GamingPlatform("ubisoft", "Ubisoft Connect", "🔱"),
            GamingPlatform("ea", "EA App", "⚽"),
            GamingPlatform("nintendo", "Nintendo Online", "🍄"),
            GamingPlatform("chess", "Chess.com", "♟️"),
            GamingPlatform("speedrun", "Speedrun.com", "⏱️")
        )
    }
}
