/*
 * Turns a two-letter country code into a flag emoji, and sorts a service name into a yearly or
 * monthly label.
 */
package com.valmevex.numberone.core.util

import com.valmevex.numberone.core.localization.tr

fun flagEmoji(code: String?): String? {
    val cc = code?.trim()?.uppercase().orEmpty()
    // Null input, blank input, any length but two, or a non A–Z letter all give null.
    if (cc.length != 2 || cc.any { it !in 'A'..'Z' }) return null
    // Adding this offset to 'A' (65) gives 127462, which is above 0xFFFF. So toChars returns a
    // surrogate pair for each letter, and "us" becomes two pairs.
    val c1 = cc[0].code + 127397
    val c2 = cc[1].code + 127397
    return String(Character.toChars(c1)) + String(Character.toChars(c2))
}

fun serviceDurationLabel(name: String): String? {
    val n = name.lowercase()
    return when {
        // The yearly check must come first, because "12 month" also contains "month".
        listOf("سنوي", "سنة", "yearly", "annual", "year", "12 month").any { n.contains(it) } -> tr("سنوي")
        listOf("شهري", "شهر", "monthly", "month").any { n.contains(it) } -> tr("شهري")
        else -> null
    }
}
