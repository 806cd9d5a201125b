package com.valmevex.numberone.presentation.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.security.BiometricAuthManager
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.repository.UserRepository
import com.valmevex.numberone.notifications.PushTokenRegistrar
import kotlinx.coroutines.launch

class LoginViewModel(
    private val userRepo: UserRepository = AppContainer.userRepository,
    /**
     * Removes the biometric-stored credentials when they stop being valid.
     * Injected as a plain callback so the VM stays free of Android types.
     */
    private val clearSavedCredentials: () -> Unit = {
        BiometricAuthManager.clear(AppContainer.applicationContext())
    },
    /**
     * Invoked after a successful sign-in (either path). By default registers
     * the push token of the current account on this device.
     */
    private val onSignedIn: suspend () -> Unit = { PushTokenRegistrar.registerCurrent() },
) : ViewModel() {

    var uiState by mutableStateOf(LoginUiState())
        private set

    // Any edit clears both the error and the notice, so a message never outlives the input it was
    // about.
    fun onEmailChange(v: String) { uiState = uiState.copy(email = v, errorMessage = null, notice = null) }
    fun onPasswordChange(v: String) { uiState = uiState.copy(password = v, errorMessage = null, notice = null) }
    fun onConfirmPasswordChange(v: String) {
        uiState = uiState.copy(confirmPassword = v, errorMessage = null, notice = null)
    }
    fun togglePasswordVisibility() {
        uiState = uiState.copy(isPasswordVisible = !uiState.isPasswordVisible)
    }

    /**
     * Resets [LoginUiState.isLoginSuccessful] once the screen has consumed it and
     * clears the password from state.
     */
    fun resetLoginSuccess() {
        uiState = uiState.copy(isLoginSuccessful = false, password = "")
    }

    /**
     * Clears the [LoginUiState.isRegistered] flag once the screen has handled it.
     */
    fun consumeRegistered() {
        uiState = uiState.copy(isRegistered = false)
    }

    // An error and a notice are never shown together; setting one clears the other.
    fun showError(message: String) {
        uiState = uiState.copy(errorMessage = message, notice = null)
    }

    /**
     * Shows a neutral (non-error) status message, kept separate from
     * [LoginUiState.errorMessage].
     */
    fun showNotice(message: String) {
        uiState = uiState.copy(notice = message, errorMessage = null)
    }

    // The email is kept so switching to sign-up does not lose it.
    fun startSignUp() {
        uiState = uiState.copy(
            password = "",
            confirmPassword = "",
            isPasswordVisible = false,
            isRegistered = false,
            errorMessage = null,
            notice = null,
        )
    }

    /**
     * Signs in with the email/password currently typed on the form.
     */
    fun login() {
        if (uiState.isLoading) return
        // The email is trimmed but the password is passed exactly as typed, so spaces in a
        // password count.
        val email = uiState.email.trim()
        val password = uiState.password
        if (email.isBlank() || password.isBlank()) {
            uiState = uiState.copy(errorMessage = tr("يرجى إدخال البريد الإلكتروني وكلمة المرور"), notice = null)
            return
        }
        performLogin(email, password, viaBiometric = false)
    }

    /**
     * Signs in with a biometric-stored credential pair. On success
     * [LoginUiState.isLoginSuccessful] is set.
     */
    fun loginWithSavedCredentials(email: String, password: String) {
        // Unlike login(), this path applies no blank check, so the stored pair goes to signIn as
        // given.
        if (uiState.isLoading) return
        // Mirror the pair into the form state, as for a typed login.
        uiState = uiState.copy(email = email, password = password)
        performLogin(email, password, viaBiometric = true)
    }

    // Shared by both sign-in paths; viaBiometric only changes what is cleared on failure.
    private fun performLogin(email: String, password: String, viaBiometric: Boolean) {
        // isLoading is raised inside the coroutine, so the isLoading guards in login() and
        // loginWithSavedCredentials only block callers that arrive after this line has run.
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, notice = null)
            val result = userRepo.signIn(email, password)
            // When biometric sign-in proves the stored credentials are stale,
            // drop them so the next attempt can't reuse the same dead pair. A
            // network/transient failure must not wipe valid credentials, so
            // only confirmed invalid-credentials failures clear.
            val failure = result.exceptionOrNull()
            if (viaBiometric && failure != null &&
                ErrorMapper.classify(failure) == AppError.InvalidCredentials
            ) {
                clearSavedCredentials()
            }
            uiState = uiState.copy(
                isLoading = false,
                isLoginSuccessful = result.isSuccess,
                errorMessage = if (result.isFailure) ErrorMapper.toUserMessage(result.exceptionOrNull()) else null,
                // A failed biometric attempt clears the password from state.
                password = if (viaBiometric && result.isFailure) "" else uiState.password,
            )
            // Runs after the success state is published, so the screen can react before push
            // registration finishes.
            if (result.isSuccess) onSignedIn()
        }
    }

    fun signUp() {
        if (uiState.isLoading) return
        val email = uiState.email.trim()
        val password = uiState.password
        val validationError = when {
            // Checks run in order and only the first failure is shown. For example, a bad email
            // with a short password reports only the email.
            !EMAIL_REGEX.matches(email) -> tr("أدخل بريداً إلكترونياً صحيحاً")
            // A password of exactly 8 characters passes.
            password.length < 8 -> tr("كلمة المرور يجب ألا تقل عن 8 أحرف")
            password != uiState.confirmPassword -> tr("كلمتا المرور غير متطابقتين")
            else -> null
        }
        if (validationError != null) {
            uiState = uiState.copy(errorMessage = validationError, notice = null)
            return
        }
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, notice = null)
            val result = userRepo.signUp(email, password)
            if (result.isSuccess) {
                // Sign out of any session the sign-up may have opened; a
                // failure here is ignored.
                runCatching { userRepo.signOut() }
                // Reset the form, keeping the email, and show a success notice.
                uiState = LoginUiState(
                    email = email,
                    isRegistered = true,
                    notice = tr("تم إنشاء حسابك بنجاح. سجّل الدخول للمتابعة (وإن وصلتك رسالة تأكيد على بريدك فأكّده أولاً)."),
                )
            } else {
                // On failure the typed fields are kept so the user can correct them and retry.
                uiState = uiState.copy(
                    isLoading = false,
                    errorMessage = ErrorMapper.toUserMessage(result.exceptionOrNull()),
                )
            }
        }
    }
}

// Same rule as SignInUseCase and SignUpUseCase.
private val EMAIL_REGEX = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\$")
