/*
 * Holds one order record as a kotlinx-serialization data class, mapping snake_case JSON keys onto
 * camelCase properties through @SerialName. It carries no logic, and its properties are read-only,
 * so an updated order is built with copy.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Order(
    val id: String = "",
    @SerialName("service_id") val serviceId: String? = null,
    @SerialName("service_name") val serviceName: String = "",
    @SerialName("phone_number") val phoneNumber: String? = null,
    @SerialName("sms_code") val smsCode: String? = null,
    val status: String = "",
    val price: Double = 0.0,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("payment_status") val paymentStatus: String = "",
    @SerialName("payment_method") val paymentMethod: String = "",
    @SerialName("receipt_path") val receiptPath: String? = null,
    @SerialName("transaction_ref") val transactionRef: String? = null,
    @SerialName("rejection_reason") val rejectionReason: String? = null,
    @SerialName("customer_email") val customerEmail: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("subscription_id") val subscriptionId: String? = null,
    @SerialName("country_name") val countryName: String? = null,
    @SerialName("payment_wallet_address") val paymentWalletAddress: String? = null,
    @SerialName("payment_network") val paymentNetwork: String? = null,
    @SerialName("payment_currency") val paymentCurrency: String? = null
)
