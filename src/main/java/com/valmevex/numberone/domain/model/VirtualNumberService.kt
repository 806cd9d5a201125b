/*
 * Serializable value holding a service's code and name.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class VirtualNumberService(
    val code: String,
    val name: String,
)
