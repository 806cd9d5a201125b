/*
 * Bound to one order; invoking it asks the admin view model to show that order's receipt.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

internal class OrderReceiptAction(
  private val vm: AdminViewModel,
  private val order: Order,
) : () -> Unit {
  override fun invoke() {
    vm.showReceipt(order.receiptPath)
  }
}
