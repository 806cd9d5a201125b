/*
 * Asks the repository for another SMS on the active order's activation id and returns the
 * repository's Result as is.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.repository.VirtualNumberRepository

internal suspend fun requestNextSms(
    repository: VirtualNumberRepository,
    activeOrder: VirtualNumberOrder
): Result<VirtualNumberOrder> = repository.requestNextSms(activeOrder.activationId)
