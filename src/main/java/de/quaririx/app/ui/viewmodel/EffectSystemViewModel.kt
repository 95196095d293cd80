/*
 * Loads an effect catalog for a chosen mode into observable state flows and activates or
 * deactivates effects on a runtime engine. Construction starts a preview-mode load. loadCatalog
 * replaces the categories, the mode-filtered effects and a bundle lookup keyed by effect id. apply
 * reads that lookup and the current mode, makes the bundle available, then activates the effect.
 * Loading and error flows bracket each load, and clearError resets the error.
 */
package de.quaririx.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.quaririx.app.data.model.EffectBundleDescriptor
import de.quaririx.app.data.model.EffectManifest
import de.quaririx.app.data.model.EffectMode
import de.quaririx.app.data.model.EffectRuntimeConfig
import de.quaririx.app.data.model.PlatformType
import de.quaririx.app.data.remote.EffectCatalogService
import de.quaririx.app.data.remote.MockEffectCatalogService
import de.quaririx.app.streaming.effects.EffectBundleManaging
import de.quaririx.app.streaming.effects.EffectRuntimeEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EffectSystemViewModel(
    private val catalogService: EffectCatalogService = MockEffectCatalogService(),
    private val bundleManager: EffectBundleManaging? = null,
    val runtimeEngine: EffectRuntimeEngine = EffectRuntimeEngine()
) : ViewModel() {
    private val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    private val _effects = MutableStateFlow<List<EffectManifest>>(emptyList())
    val effects: StateFlow<List<EffectManifest>> = _effects.asStateFlow()

    private val _selectedMode = MutableStateFlow(EffectMode.PREVIEW)
    val selectedMode: StateFlow<EffectMode> = _selectedMode.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Filled only by a successful loadCatalog; before that, apply finds no bundle and activates
     * the effect with a null bundle.
     */
    private var bundlesByEffectId: Map<String, EffectBundleDescriptor> = emptyMap()

    init {
        loadCatalog(EffectMode.PREVIEW)
    }

    fun loadCatalog(
        mode: EffectMode,
        platform: PlatformType = PlatformType.ANDROID,
        appVersion: String = "1.0.0"
    ) {
        viewModelScope.launch {
            _loading.value = true
            _errorMessage.value = null
            // The mode changes before the fetch, so an apply made during a load already uses the
            // new mode, even though effects still holds the old list.
            _selectedMode.value = mode
            try {
                val response = catalogService.fetchCatalog(platform, appVersion, mode)
                _categories.value = response.categories
                // Only effects supporting the requested mode are kept; the categories are
                // published unfiltered.
                _effects.value = response.effects.filter { it.supportsMode(mode) }
                // If two bundles share an effectId, associateBy keeps the last one.
                bundlesByEffectId = response.bundles.associateBy { it.effectId }
            } catch (error: Throwable) {
                // A throwable without a message still surfaces the failure.
                _errorMessage.value = error.localizedMessage ?: "Effekte konnten nicht geladen werden"
            }
            // Reached after both success and failure, so the loading flag always drops once the
            // try block ends.
            _loading.value = false
        }
    }

    fun apply(effect: EffectManifest, intensity: Double = 1.0) {
        viewModelScope.launch {
            try {
                val bundle = bundlesByEffectId[effect.id]
                // Without a bundle manager, the bundle is still handed to the engine, but nothing
                // ensures it is available first.
                if (bundle != null && bundleManager != null) {
                    bundleManager.ensureBundleAvailable(bundle)
                }
                runtimeEngine.activateEffect(
                    effect,
                    bundle,
                    _selectedMode.value,
                    EffectRuntimeConfig(intensity, null, intensity)
                )
            } catch (error: Throwable) {
                _errorMessage.value = error.localizedMessage
            }
        }
    }

    fun remove(effectId: String) {
        // Runs immediately rather than in a coroutine, so it can run before a pending apply for
        // the same id has activated the effect.
        runtimeEngine.deactivateEffect(effectId)
    }

    fun clearError() {
        _errorMessage.value = null
    }
}
