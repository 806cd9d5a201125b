/*
 * Holds payment and promo settings decoded by kotlinx.serialization from snake_case JSON keys;
 * every field has a default, so a key missing from the input takes that default.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppPaymentConfig(
    @SerialName("binance_wallet_address") val binanceWalletAddress: String = "",
    @SerialName("binance_network") val binanceNetwork: String = "BEP20",
    @SerialName("sham_cash_account") val shamCashAccount: String = "",
    @SerialName("sham_cash_name") val shamCashName: String = "",
    @SerialName("syp_usd_rate") val sypUsdRate: Double = 0.0,
    @SerialName("promo_banner_text") val promoBannerText: String = ""
)
