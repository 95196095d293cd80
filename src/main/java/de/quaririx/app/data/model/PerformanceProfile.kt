/*
 * Pairs a performance tier with realtime and low-end support flags, an optional maximum resolution
 * and GPU and CPU cost scores.
 */
package de.quaririx.app.data.model

data class PerformanceProfile(
    val tier: PerformanceTier,
    val supportsRealtime: Boolean,
    val supportsLowEndDevices: Boolean,
    val maxResolution: String?,
    val gpuCostScore: Int,
    val cpuCostScore: Int
)
