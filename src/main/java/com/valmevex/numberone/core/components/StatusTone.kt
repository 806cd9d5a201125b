package com.valmevex.numberone.core.components

/**
 * Declaration order fixes each entry's ordinal, so reordering changes any ordinal-based comparison
 * or storage.
 */
enum class StatusTone { SUCCESS, PENDING, ERROR, NEUTRAL }
