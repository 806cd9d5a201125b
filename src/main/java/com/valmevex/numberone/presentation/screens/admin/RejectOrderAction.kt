package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order

internal class RejectOrderAction(
  private val onReject: Function1<Order, Unit>,
  private val order: Order,
) : Function0<Unit> {
  /**
   * Binds one order to onReject so the action takes no arguments.
   */
  public override fun invoke(): Unit = onReject(order)
}
