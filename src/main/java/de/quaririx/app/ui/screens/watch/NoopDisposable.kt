/*
 * Effect result for cases that need no cleanup, since its dispose does nothing.
 */
package de.quaririx.app.ui.screens.watch

import androidx.compose.runtime.DisposableEffectResult

/** No-op Disposable. */
internal class NoopDisposable : DisposableEffectResult {
    override fun dispose() {}
}
