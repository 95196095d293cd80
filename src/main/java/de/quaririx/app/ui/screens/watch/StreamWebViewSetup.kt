/*
 * Sets up a WebView for a stream page and, for a signed-in user, puts the token into the app-wide
 * CookieManager. It has to run before the page loads, as WatchScreen does, so that the first
 * request to the page host already carries the cookie.
 */
package de.quaririx.app.ui.screens.watch

import android.annotation.SuppressLint
import android.graphics.Color
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import de.quaririx.app.data.model.Room

/**
 * Prepares a WebView for a stream page: JavaScript, storage and autoplay on, links stay inside the
 * view, and the stream token as the page host's "token" cookie (the form syncCookiesToWebView
 * writes for the community host). Loads nothing itself; the caller loads Room.watchUrl.
 */
@SuppressLint("SetJavaScriptEnabled")
internal fun initStreamWebView(webView: WebView, jwt: String?) {
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    // Stream video starts without a tap.
    webView.settings.mediaPlaybackRequiresUserGesture = false
    // Black shows behind the page until it paints, matching WatchScreen's black Box.
    webView.setBackgroundColor(Color.BLACK)
    webView.webViewClient = WebViewClient()
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    cookieManager.setAcceptThirdPartyCookies(webView, true)
    // A guest has no token, so no cookie is set. Any watch URL names the page host; Path=/ covers
    // all its rooms.
    if (jwt != null) {
        cookieManager.setCookie(Room().watchUrl, "token=$jwt; Path=/; SameSite=None; Secure")
        // flush writes the cookie store to persistent storage now rather than at the manager's own
        // time.
        cookieManager.flush()
    }
}
