/*
 * Declares the one suspend call that loads the effect catalog for a platform, app version and
 * mode.
 */
package de.quaririx.app.data.remote

import de.quaririx.app.data.model.EffectCatalogResponse
import de.quaririx.app.data.model.EffectMode
import de.quaririx.app.data.model.PlatformType

interface EffectCatalogService {
    suspend fun fetchCatalog(platform: PlatformType, appVersion: String, mode: EffectMode): EffectCatalogResponse
}
