package de.quaririx.app.data.model

/**
 * Defaults to no platforms; nothing here ties its entries to allPlatforms.
 */
data class GamingProfile(
    val platforms: List<GamingPlatform> = emptyList()
)
