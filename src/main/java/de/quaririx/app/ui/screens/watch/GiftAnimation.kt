package de.quaririx.app.ui.screens.watch

// Animation entry for gift display
data class GiftAnimation(
    val id: Long,
    val emoji: String,
)
