package com.valmevex.numberone.core.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide session-expired signal. Whoever detects a dead session flips
 * [expired]; observers react to it and call [acknowledge] once handled.
 */
object SessionEvents {
    /**
     * StateFlow drops equal values, so repeated markExpired calls before acknowledge emit once;
     * late collectors still see true.
     */
    private val _expired = MutableStateFlow(false)
    val expired: StateFlow<Boolean> = _expired.asStateFlow()

    /** Marks the session as expired. */
    fun markExpired() { _expired.value = true }

    /** Clears the expired flag once the expiry has been handled. */
    fun acknowledge() { _expired.value = false }
}
