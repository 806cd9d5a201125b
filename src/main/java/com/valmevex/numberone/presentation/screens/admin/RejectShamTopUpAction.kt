/*
 * Binds a top-up to the reject callback as a no-argument action that passes that top-up to it.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.AdminShamCashTopUp

private class RejectShamTopUpAction(
    private val onReject: (AdminShamCashTopUp) -> Unit,
    private val up: AdminShamCashTopUp,
) : () -> Unit {
    override fun invoke() {
        onReject(up)
    }
}
