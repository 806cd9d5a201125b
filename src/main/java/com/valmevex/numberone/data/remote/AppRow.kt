package com.valmevex.numberone.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ══════════════════════════════════════════════════════════════════════════════
//  Payment & Config DTOs
// ══════════════════════════════════════════════════════════════════════════════

// crypto address + sham cash account/name
@Serializable
data class AppRow(
    @SerialName("binance_bep20_address") val bsc     : String? = null,
    @SerialName("sham_cash_account")     val shamAcc : String? = null,
    @SerialName("sham_cash_name")        val shamName: String? = null,
)
