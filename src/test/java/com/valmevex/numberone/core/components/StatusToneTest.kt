/*
 * Checks that statusTone maps status text to a tone regardless of case and surrounding spaces, and
 * gives NEUTRAL for null or blank text. It also checks that statusTone agrees with isOpenStatus,
 * so a status counts as open exactly when its tone is PENDING.
 */
package com.valmevex.numberone.core.components

import com.valmevex.numberone.domain.model.isOpenStatus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class StatusToneTest {

    @Test
    fun statusesMapToTonesAndTerminalOnesNeverReadAsPending() {
        listOf("approved", "Credited", " completed ", "ACTIVE").forEach { assertEquals(it, StatusTone.SUCCESS, statusTone(it)) }
        listOf("rejected", "cancelled", "Expired", "failed").forEach { assertEquals(it, StatusTone.ERROR, statusTone(it)) }
        listOf("pending", "pending_payment", "submitted", "under_review", "paid").forEach { assertEquals(it, StatusTone.PENDING, statusTone(it)) }
        listOf(null, "", "  ").forEach { assertEquals(it, StatusTone.NEUTRAL, statusTone(it)) }
        // Order stages and finance totals read the tone: an open status must stay PENDING, a
        // closed one must not.
        listOf("approved", "credited", "completed", "active", "rejected", "cancelled", "expired", "pending", "submitted").forEach {
            // For each status, isOpenStatus must equal the test "tone is PENDING".
            assertEquals(it, isOpenStatus(it), statusTone(it) == StatusTone.PENDING)
        }
        // A mixed-case closed status is not open either.
        assertFalse(isOpenStatus("Active"))
    }
}
