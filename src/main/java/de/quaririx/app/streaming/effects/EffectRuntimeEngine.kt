/*
 * Tracks the currently applied effects and publishes them as a read-only StateFlow for observers.
 * Activation first checks that the manifest is active and that its flags allow the requested mode.
 * It then replaces any entry with the same id, so the list never holds two entries for one id.
 * Deactivation and clearing only remove entries, and filteredEffects reads the current list
 * without changing it.
 */
package de.quaririx.app.streaming.effects

import de.quaririx.app.data.model.AppliedEffect
import de.quaririx.app.data.model.EffectBundleDescriptor
import de.quaririx.app.data.model.EffectManifest
import de.quaririx.app.data.model.EffectMode
import de.quaririx.app.data.model.EffectRuntimeConfig
import de.quaririx.app.data.model.EffectSystemError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class EffectRuntimeEngine : EffectRuntimeEngining {
    private val _appliedEffects = MutableStateFlow<List<AppliedEffect>>(emptyList())
    override val appliedEffects: StateFlow<List<AppliedEffect>> = _appliedEffects.asStateFlow()

    @Throws(EffectSystemError.ManifestInactive::class, EffectSystemError.UnsupportedMode::class)
    override fun activateEffect(
        effect: EffectManifest,
        bundle: EffectBundleDescriptor?,
        mode: EffectMode,
        config: EffectRuntimeConfig
    ) {
        if (!effect.isActive) throw EffectSystemError.ManifestInactive
        if (!supports(effect, mode)) throw EffectSystemError.UnsupportedMode

        val applied = AppliedEffect(
            id = effect.id,
            manifest = effect,
            bundle = bundle,
            runtimeConfig = config
        )
        // Removing the old entry and then appending moves a re-activated effect to the end, so [a,
        // b] followed by activating a gives [b, a]. The mode is checked but not stored.
        _appliedEffects.value = _appliedEffects.value
            .filterNot { it.id == effect.id }
            .plus(applied)
    }

    override fun deactivateEffect(effectId: String) {
        _appliedEffects.value = _appliedEffects.value.filterNot { it.id == effectId }
    }

    override fun clearAll() {
        _appliedEffects.value = emptyList()
    }

    /**
     * Flags are checked again against the given mode, so an effect activated for one mode can be
     * left out for another.
     */
    override fun filteredEffects(mode: EffectMode): List<AppliedEffect> =
        _appliedEffects.value.filter { supports(it.manifest, mode) }

    /**
     * The when is an expression, so it must cover every EffectMode value; a new mode will not
     * compile until it is mapped to a flag.
     */
    private fun supports(effect: EffectManifest, mode: EffectMode): Boolean = when (mode) {
        EffectMode.PREVIEW -> effect.flags.supportsPreview
        EffectMode.LIVE_OUTBOUND -> effect.flags.supportsLiveOutbound
        EffectMode.RECORDING -> effect.flags.supportsRecording
        EffectMode.PLAYBACK -> effect.flags.supportsPlayback
        EffectMode.VOICE_ROOM -> effect.flags.supportsVoiceRoom
    }
}
