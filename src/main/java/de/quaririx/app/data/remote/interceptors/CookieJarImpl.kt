/*
 * Keeps cookies in memory, keyed by the exact host of the URL. saveFromResponse stores what
 * responses set, loadForRequest hands back the unexpired ones for the same host, setCookie injects
 * a cookie through the same save path and clearAll drops everything. Nothing is persisted, so the
 * cookies are lost when the process ends.
 */
package de.quaririx.app.data.remote.interceptors

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

@Singleton
class CookieJarImpl @Inject constructor() : CookieJar {
    /**
     * Lookup is by exact host only, so a cookie stored for example.com is not sent to
     * api.example.com, and the path and domain attributes are never consulted on load.
     */
    private val cookieStore = mutableMapOf<String, MutableList<Cookie>>()

    // Synchronized: concurrent requests save and load cookies on OkHttp's dispatcher threads.
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val host = url.host
        val stored = cookieStore.getOrPut(host) { mutableListOf() }
        // Cookies are replaced by name alone: saving session=a and then session=b leaves only b,
        // even when the two have different paths.
        cookies.forEach { newCookie ->
            stored.removeAll { it.name == newCookie.name }
            stored.add(newCookie)
        }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies = cookieStore[url.host] ?: return emptyList()
        val now = System.currentTimeMillis()
        // Expired cookies are filtered out but stay in the store. A cookie a server deletes by
        // expiring it replaces the old one by name and is then filtered out, and a session cookie
        // without an expiry passes this check.
        return cookies.filter { it.expiresAt >= now }
    }

    @Synchronized
    fun clearAll() = cookieStore.clear()

    fun setCookie(host: String, name: String, value: String) {
        val cookie = Cookie.Builder()
            .domain(host)
            .name(name)
            .value(value)
            .path("/")
            .build()
        // The https URL is built only so that saveFromResponse gets the host key; the synchronized
        // save guards this call too.
        saveFromResponse(
            HttpUrl.Builder().scheme("https").host(host).build(),
            listOf(cookie)
        )
    }
}
