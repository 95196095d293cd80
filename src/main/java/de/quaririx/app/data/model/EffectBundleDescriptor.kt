/*
 * Describes one downloadable bundle of an effect for a platform, with URL, checksum, version and
 * size.
 */
package de.quaririx.app.data.model

data class EffectBundleDescriptor(
    val id: String,
    val effectId: String,
    val platform: PlatformType,
    val bundleUrl: String,
    val checksum: String,
    val bundleVersion: Int,
    val minAppVersion: String,
    val configJson: Map<String, String>?,
    val sizeBytes: Int
)
