/*
 * Describes a wallet top-up request, defaulting to USDT on BEP20, with an optional reference.
 */
package com.valmevex.numberone.domain.model

data class CreateWalletTopUp(
    val amount: Double,
    val transactionReference: String? = null,
    val currency: String = "USDT",
    val network: String = "BEP20"
)
