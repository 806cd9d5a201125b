package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One ledger row. amount is the magnitude; direction ("credit" or "debit") carries the sign.
 */
@Serializable
data class WalletTransaction(
    @SerialName("user_id") val userId: String? = null,
    val amount: Double = 0.0,
    val currency: String = "USDT",
    val direction: String = "credit",
    @SerialName("transaction_type") val transactionType: String = "",
    @SerialName("balance_after") val balanceAfter: Double = 0.0,
    @SerialName("created_at") val createdAt: String? = null
)
