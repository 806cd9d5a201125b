/*
 * Places a purchase through the repository for the chosen country, service and operator, and
 * reuses one request id until the caller clears it.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.runtime.MutableState

import com.valmevex.numberone.domain.model.VirtualNumberCountry
import com.valmevex.numberone.domain.model.VirtualNumberOperator
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.model.VirtualNumberService
import com.valmevex.numberone.domain.repository.VirtualNumberRepository

import java.util.UUID

internal suspend fun purchaseVirtualNumber(
    repository: VirtualNumberRepository,
    country: VirtualNumberCountry,
    service: VirtualNumberService,
    operator: VirtualNumberOperator,
    pendingRequestId: MutableState<String?>,
    selectedOperator: MutableState<String?>
): Result<VirtualNumberOrder> {
    // The id is created once and kept in pendingRequestId, so a retry sends the same id again; the
    // caller must reset it to null before a new purchase.
    val requestId = pendingRequestId.value ?: UUID.randomUUID().toString().also { pendingRequestId.value = it }
    // When the stored selection is the literal "auto", that marker is sent instead of the
    // operator's name.
    val operatorName = if (selectedOperator.value == "auto") "auto" else operator.name
    return repository.purchase(country.countryCode, service.code, operatorName, requestId)
}
