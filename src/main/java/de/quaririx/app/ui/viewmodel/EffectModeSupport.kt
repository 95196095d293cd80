/*
 * Answers whether an effect manifest allows a mode by reading the one boolean in the manifest's
 * flags that belongs to that mode.
 */
package de.quaririx.app.ui.viewmodel

import de.quaririx.app.data.model.EffectManifest
import de.quaririx.app.data.model.EffectMode

internal fun EffectManifest.supportsMode(mode: EffectMode): Boolean {
    // Exhaustive over EffectMode: a new mode won't compile until it is mapped to a flag here.
    return when (mode) {
        EffectMode.PREVIEW -> flags.supportsPreview
        EffectMode.LIVE_OUTBOUND -> flags.supportsLiveOutbound
        EffectMode.RECORDING -> flags.supportsRecording
        EffectMode.PLAYBACK -> flags.supportsPlayback
        EffectMode.VOICE_ROOM -> flags.supportsVoiceRoom
    }
}
