/*
 * Immutable description of one effect, holding display text, optional preview and icon URLs, its
 * type, version, active state, and nested flag and performance data.
 */
package de.quaririx.app.data.model

data class EffectManifest(
    val id: String,
    val slug: String,
    val name: String,
    val description: String?,
    val type: EffectType,
    val category: String,
    val previewImageUrl: String?,
    val previewVideoUrl: String?,
    val iconUrl: String?,
    val version: Int,
    val isActive: Boolean,
    val flags: EffectFlags,
    val performance: PerformanceProfile,
)
