/*
 * Holds one top-up record in serialized form, mapping its snake_case JSON keys onto camelCase
 * Kotlin properties.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode objects that lack any key. A
 * missing status reads as "pending", and all timestamps stay unparsed strings.
 */
@Serializable
data class ShamCashTopUp(
    val id: String = "",
    @SerialName("payment_method") val paymentMethod: String = "",
    @SerialName("paid_amount") val paidAmount: Double = 0.0,
    @SerialName("paid_currency") val paidCurrency: String? = null,
    @SerialName("receipt_path") val receiptPath: String? = null,
    val status: String = "pending",
    @SerialName("credited_usdt") val creditedUsdt: Double? = null,
    @SerialName("rejection_reason") val rejectionReason: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("credited_at") val creditedAt: String? = null,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
)
