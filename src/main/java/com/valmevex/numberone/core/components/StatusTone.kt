package com.valmevex.numberone.core.components

/**
 * Declaration order fixes each entry's ordinal, so reordering changes any ordinal-based comparison
 * or storage.
 */
enum class StatusTone { SUCCESS, PENDING, ERROR, NEUTRAL }

/**
 * Approved/credited/completed/active read as SUCCESS and rejected/cancelled/expired/failed as ERROR
 * (case- and blank-insensitive); any other status is still PENDING, a missing one NEUTRAL.
 */
fun statusTone(status: String?): StatusTone = when (status?.trim()?.lowercase()) {
    null, "" -> StatusTone.NEUTRAL
    "approved", "credited", "completed", "active" -> StatusTone.SUCCESS
    "rejected", "cancelled", "expired", "failed" -> StatusTone.ERROR
    else -> StatusTone.PENDING
}
