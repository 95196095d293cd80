/*
 * An OkHttp interceptor that rebuilds each request with one added header taken from TokenStore,
 * then passes it down the chain.
 */
package de.quaririx.app.data.remote.interceptors

import de.quaririx.app.data.local.TokenStore
import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored community token as "Authorization: Bearer …", read on every request like the
 * stream client's JWT. With no token, the request goes out without Authorization.
 */
class AuthInterceptor @Inject constructor(
    private val tokenStore: TokenStore
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenStore.communityToken
        // Blank tokens count as absent, so a whitespace-only token never produces a "Bearer "
        // header.
        val req = if (!token.isNullOrBlank()) {
            // header() replaces any Authorization the request already carries instead of adding a
            // second one.
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else chain.request()
        return chain.proceed(req)
    }
}
