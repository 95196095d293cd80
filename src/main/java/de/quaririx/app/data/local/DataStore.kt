package de.quaririx.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file; UserPreferences reads and writes it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
