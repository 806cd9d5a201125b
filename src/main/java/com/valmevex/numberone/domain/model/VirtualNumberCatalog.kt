/*
 * Serializable pair of country and service lists, each defaulting to empty when its key is absent.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class VirtualNumberCatalog(
    val countries: List<VirtualNumberCountry> = emptyList(),
    val services: List<VirtualNumberService> = emptyList()
)
