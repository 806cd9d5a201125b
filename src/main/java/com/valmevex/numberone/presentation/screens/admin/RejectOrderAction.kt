/*
 * Binds an order to the reject callback, giving a no-argument click handler.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order

internal class RejectOrderAction(
  private val onReject: (Order) -> Unit,
  private val order: Order,
) : () -> Unit {
  override fun invoke() = onReject(order)
}
