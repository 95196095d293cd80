package de.quaririx.app.domain.repository

import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.model.DeviceTokenRequest
import de.quaririx.app.data.model.GuestRequest
import de.quaririx.app.data.model.LoginRequest
import de.quaririx.app.data.model.ProfileUpdateRequest
import de.quaririx.app.data.model.RegisterRequest
import de.quaririx.app.data.model.User
import de.quaririx.app.data.remote.StreamApiService
import de.quaririx.app.data.remote.interceptors.CookieJarImpl
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Authentication Repository
 * Handles login, registration, logout, session validation
 */
@Singleton
class AuthRepository @Inject constructor(
    private val api: StreamApiService,
    private val tokenStore: TokenStore,
    private val cookieJar: CookieJarImpl
) {
    /**
     * Login with username + password
     * Flow: login request → store user data and streaming JWT
     *        → fetch community bridge token
     */
    suspend fun login(username: String, password: String, saveCredentials: Boolean = false): Result<User> {
        // Wraps every exception, including non-2xx responses thrown below, into Result.failure, so
        // callers never see a thrown error.
        return runCatching {
            val response = api.login(LoginRequest(username, password))

            if (!response.isSuccessful) {
                // The raw server error body becomes the failure message; the fixed text is used
                // only when there is no body.
                val errorBody = response.errorBody()?.string()
                throw Exception(errorBody ?: "Login fehlgeschlagen")
            }

            val loginData = response.body()
                ?: throw Exception("Leere Antwort")

            // Store user data; saved credentials of another name are dropped, so the saved
            // password only ever goes out with the name it was saved for.
            if (username != tokenStore.lastUsername) tokenStore.savedPassword = null
            tokenStore.username = username
            tokenStore.lastUsername = username
            tokenStore.isGuestMode = false

            // Store streaming JWT from login response
            loginData.token?.let { tokenStore.streamJwt = it }

            // Store password if user wants to save credentials
            if (saveCredentials) {
                tokenStore.savedPassword = password
            }

            // Fetch community token for SSO bridge
            fetchCommunityToken()
            registerDeviceToken()

            loginData.user ?: throw Exception("Kein User in Antwort")
        }
    }

    /**
     * Guest login — no password; falls back to a local user if the response has none
     */
    suspend fun guestLogin(name: String): Result<User> {
        return runCatching {
            val response = api.guestLogin(GuestRequest(name))

            if (!response.isSuccessful) {
                throw Exception("Gast-Login fehlgeschlagen")
            }

            tokenStore.username = name
            tokenStore.isGuestMode = true

            // An empty body or missing user still yields success, with a local User built from the
            // name.
            response.body()?.user ?: User(username = name)
        }
    }

    /**
     * Register new account
     */
    suspend fun register(
        username: String, password: String, email: String, birthdate: String
    ): Result<User> {
        return runCatching {
            val response = api.register(
                RegisterRequest(
                    username = username,
                    password = password,
                    confirmPassword = password,
                    email = email,
                    birthdate = birthdate
                )
            )

            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                throw Exception(errorBody ?: "Registrierung fehlgeschlagen")
            }

            tokenStore.username = username
            tokenStore.isGuestMode = false

            // Store streaming JWT from register response
            response.body()?.token?.let { tokenStore.streamJwt = it }

            fetchCommunityToken()
            registerDeviceToken()
            response.body()?.user ?: throw Exception("Kein User in Antwort")
        }
    }

    /**
     * Validate current session
     * Returns User if session is valid
     */
    suspend fun getMe(): Result<User> {
        return runCatching {
            // A guest has no token, so no session to check: its user is the local one.
            if (tokenStore.isGuestMode) return@runCatching User(username = tokenStore.username.orEmpty())
            val response = api.getMe()
            // Any non-2xx status, server errors included, is reported as an expired session.
            if (!response.isSuccessful) {
                throw Exception("Session abgelaufen")
            }
            response.body() ?: throw Exception("Kein User")
        }
    }

    /**
     * Logout
     */
    suspend fun logout() {
        // Logout may fail but we still clear local state
        runCatching { api.logout() }
        // Runs after the server logout attempt, so that request is sent before stored tokens and
        // cookies are removed.
        tokenStore.clear()
        cookieJar.clearAll()

        // Clear WebView cookies on main thread
        withContext(Dispatchers.Main) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null)
        }
    }

    /**
     * Sync streaming JWT as "token" cookie for community WebView
     */
    fun syncCookiesToWebView(jwt: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // SameSite=None requires Secure, so both attributes are kept together.
        cookieManager.setCookie(
            "https://app.streamhost.example",
            "token=$jwt; Path=/; SameSite=None; Secure"
        )
        // Writes the cookie to persistent storage instead of leaving it in memory only.
        cookieManager.flush()
    }

    /**
     * Fetch community token for WebView bridge
     */
    private suspend fun fetchCommunityToken() {
        // Non-critical — failures are ignored
        runCatching {
            val response = api.getSSOBridge()
            if (response.isSuccessful) {
                // Stores null when the body or its token is missing.
                tokenStore.communityToken = response.body()?.token
            }
        }
    }

    /**
     * Registers the push token kept by QuariRixFCMService for the user now logged in; failures
     * are ignored.
     */
    private suspend fun registerDeviceToken() {
        val token = tokenStore.deviceToken ?: return
        runCatching { api.registerDeviceToken(DeviceTokenRequest(token)) }
    }

    /**
     * Update user profile
     */
    suspend fun updateProfile(displayName: String, bio: String): Result<Unit> {
        return runCatching {
            val response = api.updateProfile(
                ProfileUpdateRequest(
                    display_name = displayName.ifBlank { null },
                    bio = bio
                )
            )
            if (!response.isSuccessful) {
                throw Exception("Profil-Update fehlgeschlagen")
            }
        }
    }

    /**
     * Check if user is currently logged in
     */
    fun isLoggedIn(): Boolean = tokenStore.isLoggedIn

    /**
     * Check if user is a guest
     */
    fun isGuest(): Boolean = tokenStore.isGuestMode
}
