/*
 * Defines a closed set of effect-system failures, each an Exception with a fixed message, so a
 * when expression can match every case exhaustively.
 */
package de.quaririx.app.data.model

/**
 * Every case is a singleton object, so it carries no details specific to one failure.
 */
sealed class EffectSystemError(message: String) : Exception(message) {
    object InvalidUrl : EffectSystemError("Invalid effect URL.")
    object UnsupportedPlatform : EffectSystemError("Effect is not supported on this platform.")
    object UnsupportedMode : EffectSystemError("Effect is not supported in this mode.")
    object ManifestInactive : EffectSystemError("Effect is inactive.")
    object DownloadFailed : EffectSystemError("Effect bundle download failed.")
    object ChecksumMismatch : EffectSystemError("Effect bundle checksum mismatch.")
    object BundleNotFound : EffectSystemError("Effect bundle not found.")
}
