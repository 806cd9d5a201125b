/*
 * Binds a top-up to the approve callback, so the caller supplies only the amount and invoke
 * forwards both.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.AdminShamCashTopUp

/** اعتماد الشحن بالمبلغ المحدد. */
private class ApproveShamTopUpAction(
    private val onApprove: (AdminShamCashTopUp, amount: Double) -> Unit,
    private val up: AdminShamCashTopUp,
) : (Double) -> Unit {
    override fun invoke(it: Double) {
        onApprove(up, it)
    }
}
