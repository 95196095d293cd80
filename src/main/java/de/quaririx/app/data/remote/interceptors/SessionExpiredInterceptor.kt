/*
 * Passes every response through unchanged. It emits on sessionExpired when a 401 from a URL
 * containing the me or login path has a body that mentions one of two phrases. Collectors get one
 * Unit for each such response.
 */
package de.quaririx.app.data.remote.interceptors

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class SessionExpiredInterceptor @Inject constructor() : Interceptor {

    /**
     * Without replay, only current collectors see an event. The one-slot buffer lets tryEmit
     * succeed without suspending, but a second event arriving while the slot is full is dropped.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            val url = chain.request().url.toString()
            // The check matches substrings of the full URL, query string included.
            val isAuthCheck = url.contains("api/auth/me") || url.contains("api/auth/login")
            if (isAuthCheck) {
                // peekBody copies up to 300 bytes without consuming the body, so callers can still
                // read it, but a phrase beyond the first 300 bytes is missed.
                val body = response.peekBody(300).string()
                val expired = body.contains("session not found", ignoreCase = true) ||
                    body.contains("missing or malformed", ignoreCase = true)
                // tryEmit is used because intercept is not a suspend function and cannot call
                // emit.
                if (expired) _sessionExpired.tryEmit(Unit)
            }
        }
        return response
    }
}
