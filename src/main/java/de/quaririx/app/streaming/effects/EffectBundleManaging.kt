/*
 * Contract for finding a bundle's local folder, making a bundle available on disk, and removing
 * old cached bundles.
 */
package de.quaririx.app.streaming.effects

import de.quaririx.app.data.model.EffectBundleDescriptor
import java.io.File
import java.io.IOException

interface EffectBundleManaging {
    fun localBundleDir(descriptor: EffectBundleDescriptor): File?
    @Throws(IOException::class)
    suspend fun ensureBundleAvailable(descriptor: EffectBundleDescriptor): File
    fun removeOldBundlesIfNeeded()
}
