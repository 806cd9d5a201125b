/*
 * Holds one subscription record decoded with kotlinx.serialization, mapping snake_case JSON keys
 * onto Kotlin properties.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys: id and phoneNumber become empty
 * strings, the rest null.
 */
@Serializable
data class AdminSubscription(
    val id: String = "",
    @SerialName("phone_number") val phoneNumber: String = "",
    val status: String? = null,
    @SerialName("expiry_date") val expiryDate: String? = null,
    @SerialName("admin_note") val adminNote: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("service_id") val serviceId: String? = null,
    @SerialName("customer_email") val customerEmail: String? = null,
    @SerialName("service_name") val serviceName: String? = null
)
