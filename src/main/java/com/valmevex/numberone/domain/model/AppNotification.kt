package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An in-app notification; it stays unread until its status becomes "read".
 */
@Serializable
data class AppNotification(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    val status: String = "sent",
    @SerialName("created_at") val createdAt: String = ""
) {
    val isUnread: Boolean
        get() = !status.trim().equals("read", ignoreCase = true)
}
