/*
 * Renders the sign-up form from a LoginViewModel's uiState and sends each edit and action back to
 * that view model. On first composition it calls startSignUp. When isRegistered becomes true,
 * consumeRegistered is called before onRegistered. The password and confirm fields share one
 * visibility flag, and match feedback is recomputed on each recomposition by comparing the two
 * strings. The keyboard Done action and the primary button both clear focus and then call signUp,
 * while onBack serves as the route to sign-in.
 */
package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.presentation.viewmodel.LoginViewModel

@Composable
fun SignupScreen(viewModel: LoginViewModel, onBack: () -> Unit, onRegistered: () -> Unit) {
    val state = viewModel.uiState
    val p = authPalette()
    val focusManager = LocalFocusManager.current

    // Keyed on Unit, so startSignUp runs once when the screen enters composition rather than on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.startSignUp() }
    // Restarts whenever isRegistered changes value. consumeRegistered is called before handing
    // control to onRegistered, so the registered flag is passed back to the view model ahead of
    // navigation.
    LaunchedEffect(state.isRegistered) {
        if (state.isRegistered == true) {
            viewModel.consumeRegistered()
            onRegistered()
        }
    }

    // Both password fields share this one transformation, so the eye toggle masks or reveals them
    // together.
    val visualTransformation = if (state.isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation()
    // Feedback stays hidden while the confirm field is empty. For example, password "abc12345"
    // with confirm "abc1" gives passwordsDiffer true, and confirm "abc12345" gives passwordsMatch
    // true. The two flags are never both true.
    val confirmTouched = state.confirmPassword.isNotEmpty()
    val passwordsMatch = confirmTouched && state.confirmPassword == state.password
    val passwordsDiffer = confirmTouched && state.confirmPassword != state.password

    // Detects a duplicate-account error by substring, matching either the Arabic phrase or
    // "already registered" in any letter case. A null errorMessage makes the let return null, so
    // the == true comparison yields false.
    val alreadyRegistered = state.errorMessage?.let {
        it.contains("مسجل مسبقاً") || it.contains("already registered", ignoreCase = true)
    } == true

    AuthScaffold(p = p, heroHeight = 232.dp, onBack = onBack) {
        Text(
            tr("أنشئ حسابك"),
            color = p.onCard,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )

        // Every input is disabled while isLoading is set, so the fields cannot be edited during a
        // sign-up request.
        AuthTextField(
            p = p,
            label = tr("البريد الإلكتروني"),
            hint = tr("أدخل بريدك الإلكتروني"),
            value = state.email,
            onValueChange = viewModel::onEmailChange,
            leadingIcon = Icons.Filled.Email,
            enabled = !state.isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        )

        AuthTextField(
            p = p,
            label = tr("كلمة المرور"),
            hint = tr("8 أحرف على الأقل"),
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            leadingIcon = Icons.Filled.Lock,
            enabled = !state.isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            visualTransformation = visualTransformation,
            trailingIcon = {
                IconButton(onClick = viewModel::togglePasswordVisibility, modifier = Modifier.size(36.dp)) {
                    Icon(
                        imageVector = if (state.isPasswordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = tr(if (state.isPasswordVisible) "إخفاء كلمة المرور" else "إظهار كلمة المرور"),
                        tint = p.muted,
                    )
                }
            },
        )

        // The strength bar appears only once the password holds at least one character.
        if (state.password.isNotEmpty()) {
            PasswordStrengthBar(p = p, password = state.password)
        }

        AuthTextField(
            p = p,
            label = tr("تأكيد كلمة المرور"),
            hint = tr("أعد كتابة كلمة المرور"),
            value = state.confirmPassword,
            onValueChange = viewModel::onConfirmPasswordChange,
            leadingIcon = Icons.Filled.Lock,
            enabled = !state.isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                viewModel.signUp()
            }),
            visualTransformation = visualTransformation,
        )

        // At most one message is shown because the two flags exclude each other. With an empty
        // confirm field, neither branch matches and nothing is drawn.
        when {
            passwordsDiffer -> Text(tr("كلمتا المرور غير متطابقتين"), color = p.danger, style = MaterialTheme.typography.labelMedium)
            passwordsMatch -> Text(tr("كلمتا المرور متطابقتان"), color = p.success, style = MaterialTheme.typography.labelMedium)
        }

        // Any error text from the view model is shown here, including the duplicate-account case
        // handled just below.
        state.errorMessage?.let { AuthNotice(p = p, message = it, isError = true) }

        // Offers a direct way back to sign-in only when the error looked like an existing account,
        // reusing onBack.
        if (alreadyRegistered) {
            TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text(tr("لدي حساب بهذا البريد — تسجيل الدخول"), color = p.accent, fontWeight = FontWeight.Bold)
            }
        }

        // The loading flag is passed so the button can reflect an ongoing request.
        AuthPrimaryButton(
            palette = p,
            text = tr("إنشاء الحساب"),
            onClick = {
                focusManager.clearFocus()
                viewModel.signUp()
            },
            modifier = Modifier.fillMaxWidth(),
            loading = state.isLoading,
        )

        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(tr("لديك حساب بالفعل؟"), color = p.muted, style = MaterialTheme.typography.bodyMedium)
            // Disabled while loading so the user cannot leave through this link in the middle of a
            // sign-up request.
            TextButton(onClick = onBack, enabled = !state.isLoading) {
                Text(tr("تسجيل الدخول"), color = p.accent, fontWeight = FontWeight.Bold)
            }
        }
    }
}
