/*
 * Holds one operator offer decoded from JSON: name and base_price are required, while missing
 * success_rate and available_qty keys decode as zero.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VirtualNumberOperator(
    val name: String,
    @SerialName("success_rate") val successRate: Double = 0.0,
    @SerialName("available_qty") val availableQty: Int = 0,
    @SerialName("base_price") val basePrice: Double,
)
