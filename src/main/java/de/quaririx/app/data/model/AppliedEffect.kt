/*
 * Ties an effect id and manifest to an optional bundle and runtime configuration.
 */
package de.quaririx.app.data.model

data class AppliedEffect(
    val id: String,
    val manifest: EffectManifest,
    val bundle: EffectBundleDescriptor?,
    val runtimeConfig: EffectRuntimeConfig
)
