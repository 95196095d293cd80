package de.quaririx.app.data.remote

import de.quaririx.app.data.model.EffectBundleDescriptor
import de.quaririx.app.data.model.EffectCatalogResponse
import de.quaririx.app.data.model.EffectFlags
import de.quaririx.app.data.model.EffectManifest
import de.quaririx.app.data.model.EffectMode
import de.quaririx.app.data.model.EffectType
import de.quaririx.app.data.model.PerformanceProfile
import de.quaririx.app.data.model.PerformanceTier
import de.quaririx.app.data.model.PlatformType

/**
 * Ignores platform, appVersion and mode and always returns the same three effects, each with one
 * ANDROID bundle.
 */
class MockEffectCatalogService : EffectCatalogService {

    override suspend fun fetchCatalog(
        platform: PlatformType,
        appVersion: String,
        mode: EffectMode
    ): EffectCatalogResponse {
        // Shared by orbital and live. Voice uses voiceFlags instead.
        val fullFlags = EffectFlags(
            supportsRealtime = true,
            supportsStillImage = true,
            supportsVideoExport = true,
            requiresGPU = true,
            requiresAudioInput = false
        )
        // Needs audio input, and supports none of realtime, still image or video export.
        val voiceFlags = EffectFlags(
            supportsRealtime = false,
            supportsStillImage = false,
            supportsVideoExport = false,
            requiresGPU = false,
            requiresAudioInput = true
        )

        // categoryName must match an entry of the categories list below.
        val orbital = EffectManifest(
            id = "fx_orbital_night",
            key = "orbital-night",
            title = "Orbital Night",
            description = "Deep contrast cinematic filter",
            effectType = EffectType.FILTER,
            categoryName = "Signature Orbital",
            previewUrl = null,
            minAppVersion = null,
            maxAppVersion = null,
            version = 1,
            status = true,
            availableModeFlags = fullFlags,
            performanceProfile = PerformanceProfile(
                tier = PerformanceTier.LOW,
                realtimeRecommended = true,
                videoExportRecommended = true,
                exportQualityCap = "1080p",
                previewFrameBudgetMs = 15,
                stillFrameBudgetMs = 10
            )
        )

        // version 2 matches bundleVersion 2 of bundle_neon_android_v2.
        val live = EffectManifest(
            id = "fx_neon_frame",
            key = "neon-frame",
            title = "Neon Frame",
            description = "HUD style live frame overlay",
            effectType = EffectType.OVERLAY,
            categoryName = "Live Boost",
            previewUrl = null,
            minAppVersion = null,
            maxAppVersion = null,
            version = 2,
            status = true,
            availableModeFlags = fullFlags,
            performanceProfile = PerformanceProfile(
                tier = PerformanceTier.MEDIUM,
                realtimeRecommended = true,
                videoExportRecommended = true,
                exportQualityCap = "1080p",
                previewFrameBudgetMs = 45,
                stillFrameBudgetMs = 30
            )
        )

        val voice = EffectManifest(
            id = "fx_voice_pulse",
            key = "voice-pulse",
            title = "Voice Pulse",
            description = "Speaker reactive ring",
            effectType = EffectType.VOICE_REACTIVE,
            categoryName = "Voice Room",
            previewUrl = null,
            minAppVersion = null,
            maxAppVersion = null,
            version = 1,
            status = true,
            availableModeFlags = voiceFlags,
            performanceProfile = PerformanceProfile(
                tier = PerformanceTier.LOW,
                realtimeRecommended = true,
                videoExportRecommended = true,
                exportQualityCap = "1080p",
                previewFrameBudgetMs = 15,
                stillFrameBudgetMs = 10
            )
        )

        // Every bundle's effectId points to an effect in this response, one bundle per effect.
        // Sizes are in bytes, for example 410_000 is about 400 KiB.
        return EffectCatalogResponse(
            categories = listOf("Signature Orbital", "Live Boost", "Voice Room"),
            effects = listOf(orbital, live, voice),
            bundles = listOf(
                EffectBundleDescriptor(
                    id = "bundle_orbital_android_v1",
                    effectId = orbital.id,
                    platform = PlatformType.ANDROID,
                    downloadUrl = "https://cdn.example.com/effects/orbital-night/v1/bundle.zip",
                    checksumSha256 = "checksum-orbital-v1",
                    bundleVersion = 1,
                    minAppVersion = "1.0.0",
                    metadataJson = mapOf("kind" to "lut"),
                    bundleSizeBytes = 125_000
                ),
                EffectBundleDescriptor(
                    id = "bundle_neon_android_v2",
                    effectId = live.id,
                    platform = PlatformType.ANDROID,
                    downloadUrl = "https://cdn.example.com/effects/neon-frame/v2/bundle.zip",
                    checksumSha256 = "checksum-neon-v2",
                    bundleVersion = 2,
                    minAppVersion = "1.0.0",
                    metadataJson = mapOf("kind" to "overlay"),
                    bundleSizeBytes = 410_000
                ),
                EffectBundleDescriptor(
                    id = "bundle_voice_android_v1",
                    effectId = voice.id,
                    platform = PlatformType.ANDROID,
                    downloadUrl = "https://cdn.example.com/effects/voice-pulse/v1/bundle.zip",
                    checksumSha256 = "checksum-voice-v1",
                    bundleVersion = 1,
                    minAppVersion = "1.0.0",
                    metadataJson = mapOf("kind" to "voiceReactive"),
                    bundleSizeBytes = 60_000
                )
            )
        )
    }
}
