package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

// Domain: Service
@Serializable
data class Service(
    val id: String = "",
    val name: String = "",
    val country: String = "",
    @SerialName("country_code")
    val countryCode: String = "",
    val price: Double = 0.0,
    @SerialName("icon_url")
    val iconUrl: String? = null,
    @SerialName("available_count")
    val availableCount: Int? = 0,
    @SerialName("created_at")
    val createdAt: String? = null,
    // Buyable variants of this service; not part of the serialized form.
    @Transient
    val options: List<Service> = emptyList()
)
