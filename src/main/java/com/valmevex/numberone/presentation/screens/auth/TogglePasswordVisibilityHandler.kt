/*
 * Wraps the view-model toggle as a () -> Unit, so it passes as any no-argument callback.
 */
package com.valmevex.numberone.presentation.screens.auth

import com.valmevex.numberone.presentation.viewmodel.LoginViewModel

/**
 * Toggles password visibility on the view-model.
 */
internal class TogglePasswordVisibilityHandler(val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.togglePasswordVisibility()
    }
}
