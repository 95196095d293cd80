/*
 * Builds a fixed effect catalog entirely in code: three effect manifests, their three category
 * names and one Android download bundle per effect. fetchCatalog reads none of its arguments, so
 * every platform, app version and mode gets the same response, and nothing is fetched over the
 * network. Each bundle points back to its effect through the manifest's id, and each bundle's
 * version matches its manifest's version: 1, 2 and 1.
 */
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
 * Takes no constructor dependencies, so it can be created directly wherever an
 * EffectCatalogService is needed.
 */
class MockEffectCatalogService : EffectCatalogService {

    /**
     * Does no suspending work despite the suspend modifier and returns at once.
     */
    override suspend fun fetchCatalog(
        platform: PlatformType,
        appVersion: String,
        mode: EffectMode
    ): EffectCatalogResponse {
        // Shared by the filter and the overlay, which can be used in preview, live sending,
        // recording and playback, but not in voice rooms.
        val fullFlags = EffectFlags(
            supportsPreview = true,
            supportsLiveOutbound = true,
            supportsRecording = true,
            supportsPlayback = true,
            supportsVoiceRoom = false
        )
        // Needs audio input: voice rooms only, none of the video modes.
        val voiceFlags = EffectFlags(
            supportsPreview = false,
            supportsLiveOutbound = false,
            supportsRecording = false,
            supportsPlayback = false,
            supportsVoiceRoom = true
        )

        // category must match an entry of the categories list below.
        val orbital = EffectManifest(
            id = "fx_orbital_night",
            slug = "orbital-night",
            name = "Orbital Night",
            description = "Deep contrast cinematic filter",
            type = EffectType.FILTER,
            category = "Signature Orbital",
            previewImageUrl = null,
            previewVideoUrl = null,
            iconUrl = null,
            version = 1,
            isActive = true,
            flags = fullFlags,
            performance = PerformanceProfile(
                tier = PerformanceTier.LOW,
                supportsRealtime = true,
                supportsLowEndDevices = true,
                maxResolution = "1080p",
                gpuCostScore = 15,
                cpuCostScore = 10
            )
        )

        // Has the medium tier and higher costs (GPU 45 and CPU 30, against 15 and 10 for the other
        // two), and it is the only effect marked unsuitable for low-end devices.
        val live = EffectManifest(
            id = "fx_neon_frame",
            slug = "neon-frame",
            name = "Neon Frame",
            description = "HUD style live frame overlay",
            type = EffectType.OVERLAY,
            category = "Live Boost",
            previewImageUrl = null,
            previewVideoUrl = null,
            iconUrl = null,
            version = 2,
            isActive = true,
            flags = fullFlags,
            performance = PerformanceProfile(
                tier = PerformanceTier.MEDIUM,
                supportsRealtime = true,
                supportsLowEndDevices = false,
                maxResolution = "1080p",
                gpuCostScore = 45,
                cpuCostScore = 30
            )
        )

        // The only voice-reactive effect and the only one with voiceFlags, so filtering this
        // catalog on supportsVoiceRoom yields just this entry.
        val voice = EffectManifest(
            id = "fx_voice_pulse",
            slug = "voice-pulse",
            name = "Voice Pulse",
            description = "Speaker reactive ring",
            type = EffectType.VOICE_REACTIVE,
            category = "Voice Room",
            previewImageUrl = null,
            previewVideoUrl = null,
            iconUrl = null,
            version = 1,
            isActive = true,
            flags = voiceFlags,
            performance = PerformanceProfile(
                tier = PerformanceTier.LOW,
                supportsRealtime = true,
                supportsLowEndDevices = true,
                maxResolution = "1080p",
                gpuCostScore = 15,
                cpuCostScore = 10
            )
        )

        // Categories follow the order of the effects list. Each descriptor takes its effectId from
        // the manifest value, so a changed id stays linked, and all three bundles target Android
        // and require app version 1.0.0 or later.
        return EffectCatalogResponse(
            categories = listOf("Signature Orbital", "Live Boost", "Voice Room"),
            effects = listOf(orbital, live, voice),
            bundles = listOf(
                EffectBundleDescriptor(
                    id = "bundle_orbital_android_v1",
                    effectId = orbital.id,
                    platform = PlatformType.ANDROID,
                    bundleUrl = "https://cdn.example.com/effects/orbital-night/v1/bundle.zip",
                    checksum = "checksum-orbital-v1",
                    bundleVersion = 1,
                    minAppVersion = "1.0.0",
                    configJson = mapOf("kind" to "lut"),
                    sizeBytes = 125_000
                ),
                EffectBundleDescriptor(
                    id = "bundle_neon_android_v2",
                    effectId = live.id,
                    platform = PlatformType.ANDROID,
                    bundleUrl = "https://cdn.example.com/effects/neon-frame/v2/bundle.zip",
                    checksum = "checksum-neon-v2",
                    bundleVersion = 2,
                    minAppVersion = "1.0.0",
                    configJson = mapOf("kind" to "overlay"),
                    sizeBytes = 410_000
                ),
                EffectBundleDescriptor(
                    id = "bundle_voice_android_v1",
                    effectId = voice.id,
                    platform = PlatformType.ANDROID,
                    bundleUrl = "https://cdn.example.com/effects/voice-pulse/v1/bundle.zip",
                    checksum = "checksum-voice-v1",
                    bundleVersion = 1,
                    minAppVersion = "1.0.0",
                    configJson = mapOf("kind" to "voiceReactive"),
                    sizeBytes = 60_000
                )
            )
        )
    }
}
