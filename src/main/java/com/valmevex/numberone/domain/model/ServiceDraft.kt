/*
 * Plain unserialized holder of service fields, adding description and an active flag.
 */
package com.valmevex.numberone.domain.model

data class ServiceDraft(
    val id: String?,
    val name: String,
    val country: String,
    val countryCode: String,
    val price: Double,
    val description: String,
    val isActive: Boolean
)
