/*
 * Binds an order to the approve callback, giving a no-argument click handler.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order

internal class ApproveOrderAction(
  private val onApprove: (Order) -> Unit,
  private val order: Order,
) : () -> Unit {
  override fun invoke() = onApprove(order)
}
