package com.valmevex.numberone.core.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/** Parses ISO-8601 timestamps; values without an offset are read as UTC. */
fun parseInstantOrNull(raw: String?): Instant? {
    // Null, empty or whitespace-only input returns null.
    val s = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // The offset form is tried first. A string without an offset fails it and is re-read as UTC
    // local time.
    return runCatching { OffsetDateTime.parse(s).toInstant() }
        .recoverCatching { LocalDateTime.parse(s).toInstant(ZoneOffset.UTC) }
        .getOrNull()
}
