/*
 * Holds one immutable snapshot of the login and registration form: inputs, password visibility,
 * progress and outcome flags, and optional messages.
 */
package com.valmevex.numberone.presentation.viewmodel

/**
 * Every field has a default, so LoginUiState() gives a blank form with all flags false and no
 * messages.
 */
data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val isPasswordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val isLoginSuccessful: Boolean = false,
    val isRegistered: Boolean = false,
    val errorMessage: String? = null,
    val notice: String? = null
)
