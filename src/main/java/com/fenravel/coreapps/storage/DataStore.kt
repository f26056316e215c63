/*
 * Reads and writes four app settings through Jetpack DataStore. Each getter maps the store's data
 * flow to one key, and each saver edits that key. init must run first, because every call goes
 * through the lateinit store.
 */
package com.fenravel.coreapps.storage

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The app's stored settings, in one preferences file. MyApplication.onCreate hands it the context
 * through init.
 */
object DataStore {
    private lateinit var store: androidx.datastore.core.DataStore<Preferences>

    private val NOTIFICATION_DENIED_DATE = stringPreferencesKey("notification_denied_date")
    private val CONFIG_PAGE_NEEDED = booleanPreferencesKey("config_page_needed")
    private val BASE_URL = stringPreferencesKey("base_url")
    private val IS_FIRST_LOGIN = booleanPreferencesKey("is_first_login")

    fun init(context: Context) {
        // The library allows one active instance per file, and init runs once, from
        // Application.onCreate. The application context keeps the store from holding an activity.
        store = PreferenceDataStoreFactory.create {
            context.applicationContext.preferencesDataStoreFile("settings")
        }
    }

    /** The yyyy-MM-dd date notifications were found denied, or null while none is stored. */
    fun getCurrentDateIfNotificationDenied(): Flow<String?> =
        store.data.map { it[NOTIFICATION_DENIED_DATE] }

    /** A null date clears the stored one. */
    suspend fun saveCurrentDateIfNotificationDenied(date: String?) {
        // edit suspends until the change is written, so a caller that then starts a screen sees
        // the new value.
        store.edit {
            if (date == null) it.remove(NOTIFICATION_DENIED_DATE) else it[NOTIFICATION_DENIED_DATE] = date
        }
    }

    /**
     * An unset flag reads as false. Each collection gets the current value first, then again on
     * every change.
     */
    fun getConfigPageIfNeeded(): Flow<Boolean> = store.data.map { it[CONFIG_PAGE_NEEDED] ?: false }

    suspend fun saveConfigPageIfNeeded(isNeeded: Boolean) {
        store.edit { it[CONFIG_PAGE_NEEDED] = isNeeded }
    }

    fun getBaseUrl(): Flow<String?> = store.data.map { it[BASE_URL] }

    suspend fun saveBaseUrl(url: String) {
        store.edit { it[BASE_URL] = url }
    }

    fun getIsFirstLogin(): Flow<Boolean> = store.data.map { it[IS_FIRST_LOGIN] ?: false }
}
