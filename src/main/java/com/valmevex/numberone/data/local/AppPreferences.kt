/*
 * Stores and reads the app's language, theme and three notification switches in one Preferences
 * DataStore. Every exposed setting is a Flow mapped from a shared preferences stream, and each one
 * applies its own default when its key is absent. Writes go through suspend setters that each edit
 * a single key in that same DataStore, and collectors of the flows then receive the updated value.
 */
package com.valmevex.numberone.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.valmevex.numberone.core.localization.AppLanguage
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so every AppPreferences instance shares the single DataStore that the
 * delegate creates for this file name.
 */
private val Context.numberOneDataStore: DataStore<Preferences> by preferencesDataStore(name = "number_one_preferences")

class AppPreferences(private val context: Context) {
    
    companion object {
        private val LANGUAGE_KEY = stringPreferencesKey("app_language")
        private val THEME_KEY = stringPreferencesKey("app_theme") // system, light, dark
        private val ORDER_NOTIFICATIONS_KEY = booleanPreferencesKey("order_notifications")
        private val ACTIVATION_NOTIFICATIONS_KEY = booleanPreferencesKey("activation_notifications")
        private val EXPIRY_NOTIFICATIONS_KEY = booleanPreferencesKey("expiry_notifications")
    }

    // Only read IOExceptions are swallowed, and emitting empty preferences makes each mapped flow
    // yield its default rather than fail; any other exception reaches the collector.
    private val preferencesFlow: Flow<Preferences> = context.numberOneDataStore.data.catch { exception ->
        if (exception is IOException) {
            emit(emptyPreferences())
        } else {
            throw exception
        }
    }

    // An unset key becomes "en" before conversion, so this flow never reads a null code.
    val appLanguage: Flow<AppLanguage> = preferencesFlow.map { preferences ->
        val languageCode = preferences[LANGUAGE_KEY] ?: "en" // Default to English
        AppLanguage.fromLanguageCode(languageCode)
    }

    val appTheme: Flow<String> = preferencesFlow.map { preferences ->
        preferences[THEME_KEY] ?: "dark" // Default to dark mode
    }

    // All three notification flows default to true, so each switch stays on until it is explicitly
    // stored as false.
    val orderNotifications: Flow<Boolean> = preferencesFlow.map { preferences ->
        preferences[ORDER_NOTIFICATIONS_KEY] ?: true
    }

    val activationNotifications: Flow<Boolean> = preferencesFlow.map { preferences ->
        preferences[ACTIVATION_NOTIFICATIONS_KEY] ?: true
    }

    val expiryNotifications: Flow<Boolean> = preferencesFlow.map { preferences ->
        preferences[EXPIRY_NOTIFICATIONS_KEY] ?: true
    }

    // Only the language code is persisted, so reading it back always goes through
    // fromLanguageCode.
    suspend fun setLanguage(language: AppLanguage) {
        context.numberOneDataStore.edit { preferences ->
            preferences[LANGUAGE_KEY] = language.languageCode
        }
    }

    suspend fun setTheme(theme: String) {
        // The check is case-sensitive: "Dark" throws IllegalArgumentException before any write
        // happens.
        require(theme in listOf("system", "light", "dark")) { "Invalid theme value" }
        context.numberOneDataStore.edit { preferences ->
            preferences[THEME_KEY] = theme
        }
    }

    suspend fun setOrderNotifications(enabled: Boolean) {
        context.numberOneDataStore.edit { preferences ->
            preferences[ORDER_NOTIFICATIONS_KEY] = enabled
        }
    }

    suspend fun setActivationNotifications(enabled: Boolean) {
        context.numberOneDataStore.edit { preferences ->
            preferences[ACTIVATION_NOTIFICATIONS_KEY] = enabled
        }
    }

    suspend fun setExpiryNotifications(enabled: Boolean) {
        context.numberOneDataStore.edit { preferences ->
            preferences[EXPIRY_NOTIFICATIONS_KEY] = enabled
        }
    }
}
