/*
 * Checks EffectSystemViewModel with a real EffectBundleManager on the application context and a
 * fresh EffectRuntimeEngine, covering catalogue loads per EffectMode, applying an effect so its
 * bundle is cached and activated, and error reporting. The view model's work finishes only when
 * the main looper is idled, so every load or apply is followed by an idle before its state flows
 * are read.
 */
package de.quaririx.app.effects

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import de.quaririx.app.data.model.EffectCatalogResponse
import de.quaririx.app.data.model.EffectMode
import de.quaririx.app.data.model.PlatformType
import de.quaririx.app.data.remote.EffectCatalogService
import de.quaririx.app.data.remote.MockEffectCatalogService
import de.quaririx.app.streaming.effects.EffectBundleManager
import de.quaririx.app.streaming.effects.EffectRuntimeEngine
import de.quaririx.app.ui.viewmodel.EffectSystemViewModel
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 15: the effect catalogue per mode, applying and removing an effect, errors. */
@RunWith(RobolectricTestRunner::class)
class EffectSystemTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Each call builds a separate view model, bundle manager and engine; the catalogue service
     * defaults to MockEffectCatalogService.
     */
    private fun viewModel(service: EffectCatalogService = MockEffectCatalogService()) =
        EffectSystemViewModel(service, EffectBundleManager(context), EffectRuntimeEngine())

    /**
     * Idling the main looper runs the load to completion, so the returned ids reflect this mode's
     * catalogue.
     */
    private fun EffectSystemViewModel.load(mode: EffectMode): List<String> {
        loadCatalog(mode)
        shadowOf(Looper.getMainLooper()).idle()
        return effects.value.map { it.id }
    }

    @Test
    fun catalogueKeepsTheEffectsOfTheMode() {
        val vm = viewModel()
        // The catalogue's data tells the video effects (preview, live, recording) from the voice one.
        assertEquals(listOf("fx_orbital_night", "fx_neon_frame"), vm.load(EffectMode.PREVIEW))
        assertEquals(listOf("fx_orbital_night", "fx_neon_frame"), vm.load(EffectMode.LIVE_OUTBOUND))
        assertEquals(listOf("fx_voice_pulse"), vm.load(EffectMode.VOICE_ROOM))
        // categories still lists all three names after the VOICE_ROOM load, even though the
        // effects list then holds one entry.
        assertEquals(listOf("Signature Orbital", "Live Boost", "Voice Room"), vm.categories.value)
    }

    @Test
    fun applyCachesTheBundleAndActivatesTheEffectAndRemoveDeactivatesIt() {
        val vm = viewModel()
        vm.load(EffectMode.LIVE_OUTBOUND)
        val neon = vm.effects.value.single { it.id == "fx_neon_frame" }
        vm.apply(neon)
        shadowOf(Looper.getMainLooper()).idle()
        // The bundle is cached under effects_cache, then the effect id, then v2.
        assertTrue(File(context.cacheDir, "effects_cache/fx_neon_frame/v2/manifest.json").isFile)
        assertEquals(listOf("fx_neon_frame"), vm.runtimeEngine.appliedEffects.value.map { it.id })

        // remove takes effect without idling the looper, so the engine's list is empty at once.
        vm.remove("fx_neon_frame")
        assertEquals(emptyList<Any>(), vm.runtimeEngine.appliedEffects.value)
    }

    @Test
    fun failedCatalogueAndAnEffectOutsideItsModeSetTheError() {
        val failing = object : EffectCatalogService {
            override suspend fun fetchCatalog(platform: PlatformType, appVersion: String, mode: EffectMode): EffectCatalogResponse =
                throw IOException("Katalog nicht erreichbar")
        }
        // No loadCatalog call comes first: building the view model and idling is enough for the
        // failing fetch to run, and its exception message becomes errorMessage.
        val broken = viewModel(failing)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Katalog nicht erreichbar", broken.errorMessage.value)
        assertEquals(emptyList<Any>(), broken.effects.value)

        // A video effect applied in a voice room is refused and not activated.
        val vm = viewModel()
        // Taken before the VOICE_ROOM load, so the effect applied next lies outside the mode that
        // is then loaded.
        val orbital = vm.effects.value.first()
        vm.load(EffectMode.VOICE_ROOM)
        vm.apply(orbital)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Effect is not supported in this mode.", vm.errorMessage.value)
        assertEquals(emptyList<Any>(), vm.runtimeEngine.appliedEffects.value)
    }
}
