/*
 * Holds per-use effect settings, where intensity is required and blend mode and opacity may be
 * null.
 */
package de.quaririx.app.data.model

data class EffectRuntimeConfig(
    val intensity: Double,
    val blendMode: String?,
    val opacity: Double?,
)
