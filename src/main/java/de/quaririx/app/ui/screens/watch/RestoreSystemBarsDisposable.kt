package de.quaririx.app.ui.screens.watch

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Zeigt die System-Balken wieder an und stellt das vorherige Verhalten wieder her. */
internal class RestoreSystemBarsDisposable(
    private val controller: WindowInsetsControllerCompat,
    private val prevBehavior: Int,
) : DisposableEffectResult {
    /**
     * Bars are shown again first, then the behaviour captured before hiding is restored.
     */
    override fun dispose() {
        controller.show(WindowInsetsCompat.Type.systemBars())
        // prevBehavior must be the value read before the screen changed it.
        controller.systemBarsBehavior = prevBehavior
    }
}
