/*
 * Binds a user to the details callback as a no-argument action that passes that user to it.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.AdminUser

private class UserDetailsAction(
    private val onDetails: (AdminUser) -> Unit,
    private val user: AdminUser,
) : () -> Unit {
    override fun invoke() {
        onDetails(user)
    }
}
