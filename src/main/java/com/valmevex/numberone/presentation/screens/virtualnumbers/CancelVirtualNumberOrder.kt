/*
 * Cancels the given active order by passing its activation id to the repository and returns the
 * repository's Result as is.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.repository.VirtualNumberRepository

internal suspend fun cancelVirtualNumberOrder(
    repository: VirtualNumberRepository,
    activeOrder: VirtualNumberOrder
): Result<VirtualNumberOrder> = repository.cancel(activeOrder.activationId)
