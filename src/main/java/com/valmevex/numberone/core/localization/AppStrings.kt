package com.valmevex.numberone.core.localization

import androidx.compose.runtime.mutableStateOf

object AppStrings {
    /**
     * Compose state, so composables reading [language] recompose when it changes.
     */
    private val languageState = mutableStateOf(AppLanguage.ARABIC)

    var language: AppLanguage
        get() = languageState.value
        set(value) {
            languageState.value = value
        }
}
