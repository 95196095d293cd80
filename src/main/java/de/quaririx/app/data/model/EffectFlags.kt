/*
 * Five booleans saying which uses an effect supports, from preview to voice rooms.
 */
package de.quaririx.app.data.model

data class EffectFlags(
    val supportsPreview: Boolean,
    val supportsLiveOutbound: Boolean,
    val supportsRecording: Boolean,
    val supportsPlayback: Boolean,
    val supportsVoiceRoom: Boolean
)
