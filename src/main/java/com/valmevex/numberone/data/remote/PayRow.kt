package com.valmevex.numberone.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// wallet address of a payment method and whether it is enabled
@Serializable
data class PayRow(
    @SerialName("wallet_address") val walletAddress: String? = null,
    @SerialName("is_enabled")     val isEnabled     : Boolean = true,
)
