/*
 * Admin view of a customer; absent JSON fields decode to empty strings or null email.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdminCustomer(
    @SerialName("user_id") val userId: String = "",
    val email: String? = null,
    @SerialName("created_at") val createdAt: String = ""
)
