/*
 * Carries the result of a promo code check as a serializable value, mapping snake_case JSON keys
 * onto properties through SerialName.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON lacking any key still decodes, with amounts as 0.0 and
 * currency as USDT.
 */
@Serializable
data class PromoValidationResult(
    @SerialName("promo_id") val promoId: String = "",
    val code: String = "",
    @SerialName("discount_type") val discountType: String = "",
    @SerialName("discount_value") val discountValue: Double = 0.0,
    @SerialName("discount_amount") val discountAmount: Double = 0.0,
    @SerialName("final_amount") val finalAmount: Double = 0.0,
    val currency: String = "USDT",
)
