/*
 * Binds a top-up to the view model as a no-argument action that requests its receipt.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.AdminShamCashTopUp
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

/** عرض إيصال شام كاش. */
private class ShamTopUpReceiptAction(
    private val vm: AdminViewModel,
    private val up: AdminShamCashTopUp,
) : () -> Unit {
    override fun invoke() {
        // Passes receiptPath unchanged, and showReceipt decides how it is displayed.
        vm.showReceipt(up.receiptPath)
    }
}
