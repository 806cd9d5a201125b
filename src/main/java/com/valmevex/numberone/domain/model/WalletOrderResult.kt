/*
 * Holds a wallet order result decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * properties.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to an empty string or 0.0 instead of
 * failing.
 */
@Serializable
data class WalletOrderResult(
    @SerialName("order_id")
    val orderId: String = "",
    @SerialName("service_name")
    val serviceName: String = "",
    val price: Double = 0.0,
    @SerialName("balance_after")
    val balanceAfter: Double = 0.0,
    val status: String = "",
    @SerialName("payment_status")
    val paymentStatus: String = ""
)
