package com.valmevex.numberone.presentation.screens.auth

import com.valmevex.numberone.core.localization.tr

/** Qualitative strength of a password. */
enum class PasswordStrength(val level: Int, labelKey: String) {
    NONE(0, ""),
    WEAK(1, "ضعيفة"),
    FAIR(2, "مقبولة"),
    GOOD(3, "جيدة"),
    STRONG(4, "قوية"),
    ;

    private val labelKey: String = labelKey

    /**
     * NONE's empty key yields an empty label without calling tr.
     */
    val label: String get() = if (labelKey.isEmpty()) "" else tr(labelKey)
}
