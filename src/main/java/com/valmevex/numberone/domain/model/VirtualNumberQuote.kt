package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing fields fall back to defaults, so a bare quote charges the base price. With base 4.0,
 * margin_percent 25 gives 5.0; fixed mode with margin_fixed 0.5 gives 4.5.
 */
@Serializable
data class VirtualNumberQuote(
    @SerialName("country_code")
    val countryCode: String,
    @SerialName("service_code")
    val serviceCode: String,
    val currency: String = "USDT",
    val operators: List<VirtualNumberOperator> = emptyList(),
    /** "percent" or "fixed"; any other value is treated as "percent". */
    @SerialName("margin_mode")
    val marginMode: String = "percent",
    @SerialName("margin_percent")
    val marginPercent: Double = 0.0,
    @SerialName("margin_fixed")
    val marginFixed: Double = 0.0,
) {
    /** Charge for one operator, with the fixed or percent margin applied to its base price. */
    fun finalPrice(operator: VirtualNumberOperator): Double = when (marginMode.lowercase()) {
        "fixed" -> operator.basePrice + marginFixed
        else -> operator.basePrice * (1 + marginPercent / 100.0)
    }
}
