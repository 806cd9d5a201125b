package com.valmevex.numberone.domain.model

/**
 * Keep entries lowercase; "active" counts as terminal, so it is not open.
 */
private val TERMINAL_STATUSES = setOf(
    "approved", "credited", "completed",
    "rejected", "cancelled", "expired"
    , "active"
)

// A status is open unless it is one of the terminal ones (case- and whitespace-insensitive).
fun isOpenStatus(status: String): Boolean =
    status.trim().lowercase() !in TERMINAL_STATUSES
