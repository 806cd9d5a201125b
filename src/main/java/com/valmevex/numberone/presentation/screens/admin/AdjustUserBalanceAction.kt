/*
 * Binds one user to the balance-adjust callback, giving a no-argument action that passes that user
 * to it.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.AdminUser

private class AdjustUserBalanceAction(
    private val onAdjust: (AdminUser) -> Unit,
    private val user: AdminUser,
) : () -> Unit {
    override fun invoke() {
        onAdjust(user)
    }
}
