/*
 * Holds one subscription record, decoded from or encoded to JSON with kotlinx.serialization.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys onto these properties; when a key is absent, decoding
 * uses the default, so phoneNumber becomes empty, isValid false, and the rest null.
 */
@Serializable
data class Subscription(
    val id: String? = null,
    @SerialName("phone_number") val phoneNumber: String = "",
    val status: String? = null,
    @SerialName("expiry_date") val expiryDate: String? = null,
    @SerialName("admin_note") val adminNote: String? = null,
    @SerialName("service_name") val serviceName: String? = null,
    @SerialName("latest_otp") val latestOtp: String? = null,
    @SerialName("is_valid") val isValid: Boolean = false
)
