package com.valmevex.numberone.presentation.screens.auth

import com.valmevex.numberone.presentation.viewmodel.LoginViewModel

/**
 * Forwards the email field's latest value to the view-model.
 */
internal class EmailChangeHandler(val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        // No trimming or validation happens here; the raw text is passed on.
        viewModel.onEmailChange(value)
    }
}
