/*
 * Decodes one user record via kotlinx.serialization; defaults let absent keys decode.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdminUser(
    @SerialName("user_id")
    val userId: String = "",
    val email: String? = null,
    val role: String? = null,
    val balance: Double = 0.0,
    val currency: String = "USDT",
    @SerialName("created_at")
    val createdAt: String = ""
) {
    /**
     * Null role gives false; trimming and case-insensitive matching make " Admin " true.
     */
    val isAdmin: Boolean
        get() = role.orEmpty().trim().equals("admin", ignoreCase = true)
}
