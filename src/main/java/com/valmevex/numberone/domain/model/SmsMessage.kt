package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// One SMS in a subscription's inbox
@Serializable
data class SmsMessage(
    val sender: String = "",
    @SerialName("message_text") val messageText: String = "",
    @SerialName("created_at") val createdAt: String? = null
)
