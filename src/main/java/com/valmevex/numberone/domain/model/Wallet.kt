package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The caller's wallet summary; an absent wallet reads as an empty USDT wallet.
 */
@Serializable
data class Wallet(
    @SerialName("user_id") val userId: String = "",
    val balance: Double = 0.0,
    val currency: String = "USDT"
)
