package de.quaririx.app.ui.screens.community

/**
 * Value type for one ring. As a data class, equality compares all four fields.
 */
private data class OrbitRing(val radiusX: Float, val radiusY: Float, val speed: Float, val maxPlanets: Int)
