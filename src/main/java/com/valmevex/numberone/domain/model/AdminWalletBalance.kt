/*
 * Decodes one user's wallet balance; snake_case keys are mapped, and defaults, such as currency
 * USDT, fill absent keys.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdminWalletBalance(
    @SerialName("user_id")
    val userId: String = "",
    val email: String? = null,
    val balance: Double = 0.0,
    val currency: String = "USDT",
    @SerialName("updated_at")
    val updatedAt: String = ""
)
