package com.valmevex.numberone.core.error

import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.core.localization.AppStrings

/**
 * Resolves the Arabic/English choice at render time so static fallback copy follows the
 * app's language setting. [AppError.Localized] messages bypass this and are shown as-is.
 */
object AppLocale {
    /**
     * Read on every access, so a language change applies to the next rendered message.
     */
    val isArabic: Boolean
        get() = AppStrings.language == AppLanguage.ARABIC
}
