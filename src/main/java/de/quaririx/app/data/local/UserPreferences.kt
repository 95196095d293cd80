/*
 * Stores three notification toggles and a language code in a Preferences DataStore, read as Flows
 * and written by suspend setters. Each setter edits one key, and every Flow maps the same data
 * stream, so readers see a new value once its edit commits.
 */
package de.quaririx.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * User settings backed by Preferences DataStore.
 * Exposes Flows for reactive updates; suspend functions for writes.
 */
@Singleton
class UserPreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Shared by every Flow and setter below, so all reads and writes go through one store.
     */
    private val dataStore: DataStore<Preferences> = context.dataStore

    /**
     * An unset key reads as true, so notifications start enabled until a setter stores false. Each
     * Flow re-emits on any key's change, not only its own.
     */
    val notifyStreamsLive: Flow<Boolean> = dataStore.data.map { it[Keys.NOTIFY_STREAMS] ?: true }
    val notifyMessages: Flow<Boolean> = dataStore.data.map { it[Keys.NOTIFY_MESSAGES] ?: true }
    val notifyWallet: Flow<Boolean> = dataStore.data.map { it[Keys.NOTIFY_WALLET] ?: true }
    /** Language code; defaults to "de". */
    val language: Flow<String> = dataStore.data.map { it[Keys.LANGUAGE] ?: "de" }

    suspend fun setNotifyStreams(value: Boolean) {
        // edit suspends until the change is written, and a failed write reaches the caller as an
        // exception.
        dataStore.edit { it[Keys.NOTIFY_STREAMS] = value }
    }

    suspend fun setNotifyMessages(value: Boolean) {
        dataStore.edit { it[Keys.NOTIFY_MESSAGES] = value }
    }

    suspend fun setNotifyWallet(value: Boolean) {
        dataStore.edit { it[Keys.NOTIFY_WALLET] = value }
    }

    /**
     * Any string is stored as given; an empty one stays empty rather than falling back to "de".
     */
    suspend fun setLanguage(lang: String) {
        dataStore.edit { it[Keys.LANGUAGE] = lang }
    }

    /**
     * These names identify the stored values, so renaming one leaves its old value unread and the
     * default returns.
     */
    private object Keys {
        val NOTIFY_STREAMS = booleanPreferencesKey("notify_streams")
        val NOTIFY_MESSAGES = booleanPreferencesKey("notify_messages")
        val NOTIFY_WALLET = booleanPreferencesKey("notify_wallet")
        val LANGUAGE = stringPreferencesKey("language")
    }
}
