/*
 * Lists the two supported languages with their codes, shown names and a flag for Arabic.
 */
package com.valmevex.numberone.core.localization

enum class AppLanguage(val languageCode: String, val displayName: String, val isArabic: Boolean) {
    ARABIC(languageCode = "ar", displayName = "العربية", isArabic = true),
    ENGLISH(languageCode = "en", displayName = "English", isArabic = false);

    companion object {
        /**
         * Matching ignores case; null and unknown codes fall back to ARABIC.
         */
        fun fromLanguageCode(code: String?): AppLanguage = when (code?.lowercase()) {
            "en" -> ENGLISH
            "ar" -> ARABIC
            else -> ARABIC
        }
    }
}
