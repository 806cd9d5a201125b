package com.valmevex.numberone.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of creating a deposit: the request id and the exact amount the user
 * must send.
 */
@Serializable
internal data class CreateDepositResult(
    @SerialName("request_id") val requestId: String,
    @SerialName("amount_to_send") val amountToSend: Double,
)
