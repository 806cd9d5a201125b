package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A service as the admin panel lists it, inactive ones included.
 */
@Serializable
data class AdminService(
    val id: String = "",
    val name: String = "",
    val country: String = "",
    @SerialName("country_code") val countryCode: String = "",
    val price: Double = 0.0,
    val description: String? = null,
    @SerialName("is_active") val isActive: Boolean = true
)
