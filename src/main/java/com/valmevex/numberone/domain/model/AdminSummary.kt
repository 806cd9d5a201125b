/*
 * Groups plain integer counts; pendingDeposits becomes zero when a caller omits it.
 */
package com.valmevex.numberone.domain.model

data class AdminSummary(
    val customers: Int,
    val wallets: Int,
    val deposits: Int,
    val subscriptions: Int,
    val pendingDeposits: Int = 0
)
