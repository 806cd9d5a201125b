package com.valmevex.numberone.presentation.screens.auth

import com.valmevex.numberone.core.localization.tr

/** Qualitative strength of a password. */
enum class PasswordStrength(val level: Int, private val labelKey: String) {
    NONE(0, ""),
    WEAK(1, "ضعيفة"),
    FAIR(2, "مقبولة"),
    GOOD(3, "جيدة"),
    STRONG(4, "قوية"),
    ;

    /**
     * NONE's empty key yields an empty label without calling tr.
     */
    val label: String get() = if (labelKey.isEmpty()) "" else tr(labelKey)
}

/**
 * Rates [password]: empty is NONE and shorter than 8 is WEAK. Otherwise length >= 12,
 * mixed case, a digit and a symbol each add a point, and 0, 1, 2 or more points map to
 * WEAK, FAIR, GOOD or STRONG.
 */
fun evaluatePasswordStrength(password: String): PasswordStrength {
    if (password.isEmpty()) return PasswordStrength.NONE
    // Length is checked first, so a seven-character password with every character class is still
    // WEAK.
    if (password.length < 8) return PasswordStrength.WEAK

    var score = 0
    if (password.length >= 12) score++
    val hasLower = password.any { it.isLowerCase() }
    val hasUpper = password.any { it.isUpperCase() }
    if (hasLower && hasUpper) score++
    if (password.any { it.isDigit() }) score++
    if (password.any { !it.isLetterOrDigit() }) score++

    return when {
        // Only zero points lands here, e.g. "abcdefgh" scores 0 (WEAK), while "abcdefgh1" scores 1
        // (FAIR).
        score <= 0 -> PasswordStrength.WEAK
        score == 1 -> PasswordStrength.FAIR
        score == 2 -> PasswordStrength.GOOD
        else -> PasswordStrength.STRONG
    }
}
