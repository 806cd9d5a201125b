/*
 * Decodes a row's user_id column, falling back to the default when absent.
 */
package com.valmevex.numberone.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UserIdRow(
    @SerialName("user_id")
    val userId: String = "",
)
