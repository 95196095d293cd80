package de.quaririx.app.data.model

// Effect catalog
data class EffectCatalogResponse(
    val categories: List<String>,
    val effects:    List<EffectManifest>,
    val bundles:    List<EffectBundleDescriptor>
)
