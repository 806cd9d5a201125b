/*
 * Holds one virtual number order as an immutable serializable record, whose snake_case serial
 * names map onto the camelCase properties.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only activationId and phone lack defaults, so decoding fails without them, while any other
 * missing field takes its default, such as status "PENDING" or prices 0.0.
 */
@Serializable
data class VirtualNumberOrder(
    @SerialName("activation_id")
    val activationId: String,
    val phone: String,
    val status: String = "PENDING",
    @SerialName("sms_code")
    val smsCode: String? = null,
    @SerialName("sms_text")
    val smsText: String? = null,
    @SerialName("expires_at")
    val expiresAt: String? = null,
    @SerialName("charged_price")
    val chargedPrice: Double = 0.0,
    @SerialName("base_price")
    val basePrice: Double = 0.0,
    @SerialName("product_code")
    val productCode: String = "",
    @SerialName("country_code")
    val countryCode: String = ""
)
