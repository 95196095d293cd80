/*
 * Lists the contexts in which an effect may be applied.
 */
package de.quaririx.app.data.model

enum class EffectMode {
    PREVIEW,
    LIVE_OUTBOUND,
    RECORDING,
    PLAYBACK,
    VOICE_ROOM,
}
