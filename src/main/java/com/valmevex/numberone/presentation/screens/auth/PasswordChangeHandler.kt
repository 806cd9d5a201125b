package com.valmevex.numberone.presentation.screens.auth

import com.valmevex.numberone.presentation.viewmodel.LoginViewModel

/**
 * Forwards the password field's latest value to the view-model.
 */
internal class PasswordChangeHandler(val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        // The value goes on unaltered, so leading and trailing spaces still count.
        viewModel.onPasswordChange(value)
    }
}
