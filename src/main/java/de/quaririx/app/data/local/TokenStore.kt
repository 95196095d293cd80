/*
 * Keeps session and login data in encrypted shared preferences, with key names encrypted by
 * AES256-SIV and values by AES256-GCM under a Keystore-backed master key. Each property reads
 * straight from the preferences, and each setter writes at once. Setting a nullable property to
 * null removes its key rather than storing a null. isLoggedIn and hasSavedCredentials are derived
 * from stored values, and clear() ends a session while the saved credentials, biometric flag and
 * device token remain.
 */
package de.quaririx.app.data.local

import android.content.Context
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TokenStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Because the class is a singleton, the key and the preferences below are built once, on first
     * injection.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * The file name must stay fixed, or values written earlier can no longer be found.
     */
    private val prefs = EncryptedSharedPreferences.create(
        context,
        "quaririx_secure",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    var streamJwt: String?
        get() = prefs.getString(KEY_STREAM_JWT, null)
        set(value) = prefs.edit { if (value != null) putString(KEY_STREAM_JWT, value) else remove(KEY_STREAM_JWT) }

    var communityToken: String?
        get() = prefs.getString(KEY_COMMUNITY_TOKEN, null)
        set(value) = prefs.edit { if (value != null) putString(KEY_COMMUNITY_TOKEN, value) else remove(KEY_COMMUNITY_TOKEN) }

    /**
     * An absent key reads as false, so a cleared session is never in guest mode.
     */
    var isGuestMode: Boolean
        get() = prefs.getBoolean(KEY_GUEST_MODE, false)
        set(value) = prefs.edit { putBoolean(KEY_GUEST_MODE, value) }

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) = prefs.edit { if (value != null) putString(KEY_USERNAME, value) else remove(KEY_USERNAME) }

    var savedPassword: String?
        get() = prefs.getString(KEY_SAVED_PASSWORD, null)
        set(value) = prefs.edit { if (value != null) putString(KEY_SAVED_PASSWORD, value) else remove(KEY_SAVED_PASSWORD) }

    var biometricEnabled: Boolean
        get() = prefs.getBoolean(KEY_BIOMETRIC, false)
        set(value) = prefs.edit { putBoolean(KEY_BIOMETRIC, value) }

    var lastUsername: String?
        get() = prefs.getString(KEY_LAST_USERNAME, null)
        set(value) = prefs.edit { if (value != null) putString(KEY_LAST_USERNAME, value) else remove(KEY_LAST_USERNAME) }

    /**
     * The push token Firebase issued to this device; clear() keeps it, so the next login registers it.
     */
    var deviceToken: String?
        get() = prefs.getString(KEY_DEVICE_TOKEN, null)
        set(value) = prefs.edit { if (value != null) putString(KEY_DEVICE_TOKEN, value) else remove(KEY_DEVICE_TOKEN) }

    /**
     * Depends only on the stream JWT, so a community token stored on its own does not count as
     * logged in.
     */
    val isLoggedIn: Boolean get() = streamJwt != null

    /**
     * Uses lastUsername rather than username, so it stays true after clear(), which removes
     * neither of these keys.
     */
    val hasSavedCredentials: Boolean
        get() = savedPassword != null && lastUsername != null

    fun clear() {
        // Ends the session; the saved credentials and the biometric flag stay for the biometric login.
        prefs.edit { remove(KEY_STREAM_JWT); remove(KEY_COMMUNITY_TOKEN); remove(KEY_GUEST_MODE); remove(KEY_USERNAME) }
    }

    /**
     * Renaming any key leaves values already written under the old name unreachable.
     */
    companion object {
        private const val KEY_STREAM_JWT = "stream_jwt"
        private const val KEY_COMMUNITY_TOKEN = "community_token"
        private const val KEY_GUEST_MODE = "guest_mode"
        private const val KEY_USERNAME = "username"
        private const val KEY_SAVED_PASSWORD = "saved_password"
        private const val KEY_BIOMETRIC = "biometric_enabled"
        private const val KEY_LAST_USERNAME = "last_username"
        private const val KEY_DEVICE_TOKEN = "device_token"
    }
}
