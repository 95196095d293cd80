/*
 * Lists the kinds of effect that an EffectManifest can declare.
 */
package de.quaririx.app.data.model

enum class EffectType {
    FILTER,
    OVERLAY,
    VOICE_REACTIVE,
    BEAUTY,
    AR,
}
