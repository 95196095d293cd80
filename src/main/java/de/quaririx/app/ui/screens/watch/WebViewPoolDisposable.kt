/*
 * Tears down every WebView in the pool when the effect is disposed.
 */
package de.quaririx.app.ui.screens.watch

import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult

/** Räumt alle WebViews im Pool auf. */
internal class WebViewPoolDisposable(
    private val webViewPool: Array<WebView>,
) : DisposableEffectResult {
    override fun dispose() {
        webViewPool.forEach { wv ->
            wv.stopLoading()
            // A blank page replaces the current content before the history is cleared and the view
            // is destroyed.
            wv.loadUrl("about:blank")
            wv.clearHistory()
            wv.removeAllViews()
            wv.destroy()
        }
    }
}
