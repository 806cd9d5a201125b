package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.AdminWalletDeposit
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

/**
 * تأكيد إيداع USDT اليدوي: يضيف الرصيد عبر adjustBalance مع معرّف الإيداع مرجعاً.
 */
internal class ApproveDepositAction(
    private val vm: AdminViewModel,
    private val d: AdminWalletDeposit,
) : (Double) -> Unit {
    override fun invoke(usd: Double) {
        // Credits usd as given. The note keeps at most eight id characters, and the full id goes
        // as reference.
        vm.adjustBalance(
            d.userId,
            usd,
            "اعتماد إيداع USDT يدوي #${d.id.take(8)}",
            d.id,
        )
    }
}
