package com.valmevex.numberone.core.components

import com.valmevex.numberone.core.util.parseInstantOrNull

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val txIdRegex = Regex("^(0[xX])?[0-9a-fA-F]{64}$")
private val dateTimeFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm", Locale.US)

/** Two decimals with a dot and Latin digits whatever the device locale, e.g. 12.5 gives "12.50". */
fun formatAmount(value: Double): String = "%.2f".format(Locale.US, value)

/** Wraps [text] in a left-to-right isolate so numbers, hashes and currencies keep their order in RTL text. */
fun ltr(text: String): String = "\u2066$text\u2069"

/** A BEP20 transaction hash: 64 hex characters, optionally after 0x (surrounding blanks ignored). */
fun isValidTxId(value: String): Boolean = txIdRegex.matches(value.trim())

/** Reads an ISO timestamp (a missing offset is UTC) or a bare date (start of day, device zone). */
internal fun parseDateTime(value: String?): Instant? {
    val s = value?.trim()?.replace(' ', 'T')?.takeIf { it.isNotEmpty() } ?: return null
    return parseInstantOrNull(s)
        ?: runCatching { LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant() }.getOrNull()
}

/** Date and time in the device zone, e.g. "2024/03/05 14:07"; "—" when missing, the raw text when unreadable. */
fun formatDateTime(value: String?): String {
    if (value.isNullOrBlank()) return "—"
    val instant = parseDateTime(value) ?: return value
    return ltr(dateTimeFormat.format(instant.atZone(ZoneId.systemDefault())))
}
