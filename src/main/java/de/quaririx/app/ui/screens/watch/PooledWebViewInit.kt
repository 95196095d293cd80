package de.quaririx.app.ui.screens.watch

import android.webkit.WebView

/**
 * Initialisiert die WebView im angegebenen Slot des Pools mit dem Stream-Token,
 * sofern die Seite nicht die aktuelle ist.
 */
internal fun initPooledWebView(
    isCurrentPage: Boolean,
    webViewPool: Array<WebView>,
    slot: Int,
    viewModel: StreamFeedViewModel,
) {
    // Only non-current pages are initialised here; the current page's WebView is left untouched.
    if (!isCurrentPage) {
        initStreamWebView(webViewPool[slot], viewModel.jwt)
    }
}
