/*
 * Contract for applying, removing and listing effects by mode, with the applied set exposed as an
 * observable StateFlow.
 */
package de.quaririx.app.streaming.effects

import de.quaririx.app.data.model.AppliedEffect
import de.quaririx.app.data.model.EffectBundleDescriptor
import de.quaririx.app.data.model.EffectManifest
import de.quaririx.app.data.model.EffectMode
import de.quaririx.app.data.model.EffectRuntimeConfig
import de.quaririx.app.data.model.EffectSystemError
import kotlinx.coroutines.flow.StateFlow

interface EffectRuntimeEngining {
    val appliedEffects: StateFlow<List<AppliedEffect>>
    @Throws(EffectSystemError.ManifestInactive::class, EffectSystemError.UnsupportedMode::class)
    fun activateEffect(
        effect: EffectManifest,
        bundle: EffectBundleDescriptor?,
        mode: EffectMode,
        config: EffectRuntimeConfig
    )
    fun deactivateEffect(effectId: String)
    fun clearAll()
    /**
     * Returns a one-time list rather than a flow, so callers must call it again after each change.
     */
    fun filteredEffects(mode: EffectMode): List<AppliedEffect>
}
