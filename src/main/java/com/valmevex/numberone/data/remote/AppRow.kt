package com.valmevex.numberone.data.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

// ══════════════════════════════════════════════════════════════════════════════
//  Payment & Config DTOs
// ══════════════════════════════════════════════════════════════════════════════

// crypto address + sham cash account/name
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AppRow(
    @SerialName("binance_bep20_address") @JsonNames("bsc_wallet_address") val bsc     : String? = null,
    @SerialName("sham_cash_account")     val shamAcc : String? = null,
    @SerialName("sham_cash_name")        val shamName: String? = null,
)
