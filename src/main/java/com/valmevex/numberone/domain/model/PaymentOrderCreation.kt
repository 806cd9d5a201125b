package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// اطلاعات پرداخت سفارش ایجادشده
@Serializable
data class PaymentOrderCreation(
    @SerialName("order_id") val orderId: String = "",
    @SerialName("service_name") val serviceName: String = "",
    val price: Double = 0.0,
    @SerialName("wallet_address") val walletAddress: String = "",
    val network: String = "",
    val currency: String = "USDT",
    @SerialName("expires_at") val expiresAt: String = ""
)
