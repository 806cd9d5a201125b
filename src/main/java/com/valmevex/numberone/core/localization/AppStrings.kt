/*
 * Holds the current language as Compose state, so composables that read it recompose, and maps
 * Arabic source text to English with numbered placeholders.
 */
package com.valmevex.numberone.core.localization

import androidx.compose.runtime.mutableStateOf

object AppStrings {
    private val languageState = mutableStateOf(AppLanguage.ARABIC)

    var language: AppLanguage
        get() = languageState.value
        set(value) {
            languageState.value = value
        }
}

fun tr(arabic: String): String {
    if (AppStrings.language == AppLanguage.ARABIC) return arabic
    // Arabic text missing from the map is returned unchanged.
    return ENGLISH_TEXT[arabic] ?: arabic
}

fun trf(arabic: String, vararg args: Any?): String {
    var out = tr(arabic)
    // Placeholders are filled after translation, so trf("{0} / {1}", 2, 5) gives "2 / 5".
    args.forEachIndexed { index, value ->
        out = out.replace("{$index}", value.toString())
    }
    return out
}
