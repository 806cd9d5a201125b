/*
 * Holds one purchase record as a kotlinx serializable value, mapping snake_case JSON keys to
 * camelCase properties through SerialName.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent: a missing status
 * becomes pending and the other nullable fields become null.
 */
@Serializable
data class PurchaseRequest(
    val id: String = "",
    @SerialName("access_code") val accessCode: String? = null,
    @SerialName("country_name") val countryName: String? = null,
    val duration: String? = null,
    @SerialName("payment_method") val paymentMethod: String? = null,
    @SerialName("receipt_image_base64") val receiptImageBase64: String? = null,
    val status: String? = "pending",
    @SerialName("created_at") val createdAt: String = "",
    val country: String? = null,
    val amount: Int? = null,
    @SerialName("receipt_image") val receiptImage: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("rejection_reason") val rejectionReason: String? = null
)
