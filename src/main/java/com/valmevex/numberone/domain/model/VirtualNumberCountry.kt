/*
 * Holds one country decoded from JSON: name and country_code are required, while missing iso and
 * dial_code keys decode as empty strings.
 */
package com.valmevex.numberone.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VirtualNumberCountry(
    val name: String,
    @SerialName("country_code") val countryCode: String,
    val iso: String = "",
    @SerialName("dial_code") val dialCode: String = "",
)
