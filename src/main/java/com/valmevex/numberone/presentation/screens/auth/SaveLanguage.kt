package com.valmevex.numberone.presentation.screens.auth

import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.data.local.AppPreferences

/**
 * Persists the chosen UI language in [prefs].
 */
internal suspend fun saveLanguage(prefs: AppPreferences, language: AppLanguage) {
    // Declared suspend, so callers must invoke it from a coroutine.
    prefs.setLanguage(language)
}
