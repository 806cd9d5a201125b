/*
 * Holds one wallet top-up request as a serializable record whose SerialName annotations map
 * snake_case keys to Kotlin properties; since every property has a default, decoding accepts input
 * that leaves any key out.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent status decodes as pending and an absent requestedAmount as zero, while verifiedAmount,
 * transactionHash and the timestamps stay null.
 */
@Serializable
data class WalletTopUp(
    val id: String = "",
    @SerialName("user_id") val userId: String? = null,
    @SerialName("requested_amount") val requestedAmount: Double = 0.0,
    val currency: String = "USDT",
    val network: String = "BEP20",
    @SerialName("transaction_hash") val transactionHash: String? = null,
    val status: String = "pending",
    @SerialName("verified_amount") val verifiedAmount: Double? = null,
    @SerialName("binance_deposit_id") val binanceDepositId: String? = null,
    @SerialName("admin_note") val adminNote: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("credited_at") val creditedAt: String? = null,
    @SerialName("reviewed_at") val reviewedAt: String? = null
)
