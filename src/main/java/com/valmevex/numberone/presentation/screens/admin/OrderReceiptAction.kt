package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

internal class OrderReceiptAction(
  private val vm: AdminViewModel,
  private val order: Order,
) : Function0<Unit> {
  /**
   * Passes receiptPath unchanged. The order is fixed when the action is built.
   */
  public override fun invoke() {
    vm.showReceipt(order.receiptPath)
  }
}
