/*
 * Stores effect bundles in one folder per effect and version under the app cache directory.
 * localBundleDir reports a folder only if it already exists. ensureBundleAvailable returns that
 * folder or creates it with a manifest file, so later lookups find it.
 */
package de.quaririx.app.streaming.effects

import android.content.Context
import de.quaririx.app.data.model.EffectBundleDescriptor
import java.io.File
import java.io.IOException

class EffectBundleManager(
    context: Context,
    cacheFolderName: String = "effects_cache"
) : EffectBundleManaging {
    private val cacheRoot = File(context.cacheDir, cacheFolderName).apply { mkdirs() }

    override fun localBundleDir(descriptor: EffectBundleDescriptor): File? {
        val folder = bundleFolder(descriptor)
        // Only the folder's existence is checked, so a folder without a manifest still counts as
        // available.
        return if (folder.exists()) folder else null
    }

    @Throws(IOException::class)
    override suspend fun ensureBundleAvailable(descriptor: EffectBundleDescriptor): File {
        val existing = localBundleDir(descriptor)
        if (existing != null) return existing

        val targetFolder = bundleFolder(descriptor)
        targetFolder.mkdirs()

        // Marks the bundle folder as cached with a placeholder manifest.
        File(targetFolder, "manifest.json").writeText("{\"status\":\"cached\"}")
        return targetFolder
    }

    override fun removeOldBundlesIfNeeded() {
    }

    private fun bundleFolder(descriptor: EffectBundleDescriptor): File {
        // Example: effectId "glow" with bundleVersion 3 maps to <cache>/effects_cache/glow/v3.
        return File(File(cacheRoot, descriptor.effectId), "v${descriptor.bundleVersion}")
    }
}
