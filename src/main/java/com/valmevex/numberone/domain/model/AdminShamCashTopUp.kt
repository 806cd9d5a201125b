/*
 * Models one top-up record as an immutable value that kotlinx.serialization converts to and from
 * JSON, mapping snake_case keys onto camelCase properties through SerialName.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that lacks any key still decodes: status becomes
 * pending, paidAmount becomes 0.0, and each nullable field becomes null.
 */
@Serializable
data class AdminShamCashTopUp(
    val id: String = "",
    @SerialName("user_id") val userId: String? = null,
    @SerialName("customer_email") val customerEmail: String? = null,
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
    @SerialName("reviewed_at") val reviewedAt: String? = null
)
