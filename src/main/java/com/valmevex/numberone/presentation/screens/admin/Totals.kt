/*
 * Deposit and sales totals; plus adds each field to the matching one.
 */
package com.valmevex.numberone.presentation.screens.admin

/**
 * إجماليات: مجموع الإيداعات ومجموع المبيعات.
 */
data class Totals(val deposits: Double = 0.0, val sales: Double = 0.0) {
    /**
     * For example, Totals(5.0, 2.0) + Totals(1.0, 3.0) gives Totals(6.0, 5.0).
     */
    operator fun plus(other: Totals) = Totals(deposits + other.deposits, sales + other.sales)
}
