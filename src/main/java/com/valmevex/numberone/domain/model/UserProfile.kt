/*
 * Serializable user record where every property has a default, so missing keys still decode and
 * isAdmin falls back to false.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class UserProfile(
    val id: String = "",
    val email: String? = null,
    val phone: String? = null,
    val createdAt: String? = null,
    val isAdmin: Boolean = false
)
