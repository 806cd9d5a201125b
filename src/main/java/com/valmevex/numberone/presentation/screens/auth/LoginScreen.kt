/*
 * Renders the sign-in screen and the flows around it: a first-launch walkthrough, email and
 * password login, biometric sign-in and enrolment, and dialogs for resetting the password and
 * reading the terms or privacy policy. LoginScreen reads field values, flags and messages from the
 * view model's uiState and sends edits and submissions back to it, keeping only UI-local state
 * such as which dialog is open. A successful login goes through one LaunchedEffect, which either
 * raises a biometric enrolment offer or calls proceed to clear the success flag and then run
 * onLoginSuccess. While the onboarding flag in shared preferences is unset, the walkthrough fills
 * the screen and the function returns before any login UI or dialog is composed. LanguageToggle,
 * LanguageOption and LegalDialog are private helpers that LoginScreen composes.
 */
package com.valmevex.numberone.presentation.screens.auth

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.valmevex.numberone.core.legal.LegalDocument
import com.valmevex.numberone.core.legal.LegalDocuments
import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.security.BiometricAuthManager
import com.valmevex.numberone.core.theme.NumberOneColors
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.presentation.viewmodel.LoginViewModel
import kotlinx.coroutines.launch

/**
 * onLoginSuccess runs only after the user is past any biometric offer, through proceed;
 * onCreateAccountClick is handed straight to the create-account button.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: () -> Unit,
    onCreateAccountClick: () -> Unit
) {
    // Fields, loading flag, notice, error and success flag all come from this one object, so each
    // branch below reflects the view model's current state.
    val uiState = viewModel.uiState
    val palette = authPalette()
    val scope = rememberCoroutineScope()
    val appPreferences = AppContainer.appPreferences
    // Until the preference flow emits its first value, the screen treats the language as English,
    // so the toggle briefly shows English as selected.
    val currentLanguage by appPreferences.appLanguage.collectAsState(initial = AppLanguage.ENGLISH)
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // --- Biometric sign-in ------------------------------------------------
    val activity = remember(context) { context.findActivity() as? FragmentActivity }
    // Availability is checked once per context, not on every recomposition; the biometric button
    // and the post-login offer both depend on it.
    val biometricAvailable = remember(context) { BiometricAuthManager.isAvailable(context) }
    var showForgotPassword by remember { mutableStateOf(false) }
    var showEnableBiometric by remember { mutableStateOf(false) }
    // A non-null value opens LegalDialog with that document, and dismissing it sets this back to
    // null.
    var legalDocument by remember { mutableStateOf<LegalDocument?>(null) }

    // Kept in a remember keyed on the callback and view model so every caller shares one lambda,
    // which is rebuilt only if either of them changes.
    val proceed: () -> Unit = remember(onLoginSuccess, viewModel) {
        {
            // The success flag is cleared before navigation; the effect below does nothing when
            // the flag is false, so a reset cannot re-trigger navigation.
            viewModel.resetLoginSuccess()
            onLoginSuccess()
        }
    }

    // After a successful login, offer biometric sign-in once; otherwise continue.
    LaunchedEffect(uiState.isLoginSuccessful) {
        // Keyed on the success flag, so the effect reruns each time the flag changes and acts only
        // when it becomes true.
        if (uiState.isLoginSuccessful) {
            // All four checks must hold: biometrics present, a FragmentActivity for the prompt,
            // the user has not declined the offer, and this email is not already enrolled. If any
            // fails, navigation happens at once.
            if (
                biometricAvailable &&
                activity != null &&
                !BiometricAuthManager.isOfferDeclined(context) &&
                !BiometricAuthManager.isEnabledFor(context, uiState.email)
            ) {
                // Biometrics is available and not yet enabled for this account — offer to enable.
                showEnableBiometric = true
            } else {
                // Without an offer the screen moves on straight away; with one, proceed runs from
                // the dialog's buttons instead.
                proceed()
            }
        }
    }

    // Starts false and flips to true after the first composition, so the animation below runs from
    // 0 to 1 once when the screen appears.
    var entered by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { entered = true }
    // Over 600 ms this drives both alpha and a vertical offset of the form column; at reveal 0.5
    // the column is half transparent and sits 16 px below its final place.
    val reveal by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        animationSpec = tween(durationMillis = 600),
        label = "loginReveal"
    )

    // ── First-launch onboarding walkthrough ──────────────────────────────
    val onPrefs = remember(context) {
        // A private preferences file separate from AppContainer.appPreferences holds only the
        // walkthrough's "seen" flag.
        context.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE)
    }
    // The walkthrough opens only when "seen" has never been written as true, which happens on skip
    // or on finishing the last step.
    var onboardOpen by remember { mutableStateOf(!onPrefs.getBoolean("seen", false)) }
    // Held with remember only, so the current step lives as long as this composition does.
    var onboardStep by remember { mutableStateOf(0) }

    if (onboardOpen) {
        // Each Triple is title, body and an emoji shown large above them; onboardStep indexes this
        // list.
        val steps = listOf(
            Triple(tr("أرقام فورية بلمسة واحدة"), tr("استقبل رموز التفعيل لواتساب وتيليجرام خلال ثوانٍ وبشكل تلقائي."), "⚡"),
            Triple(tr("أرقام خاصة دائمة (VIP)"), tr("أرقام حقيقية مخصصة لك وحدك تقبلها المنصات الحساسة مثل فيسبوك."), "👑"),
            Triple(tr("شحن سريع وآمن 100%"), tr("اشحن محفظتك بسهولة عبر USDT (BEP20) أو شام كاش وتابع عملياتك فوراً."), "💎")
        )
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Skipping stores the flag and closes the walkthrough just as finishing it
                    // does, so it is not shown again on later launches.
                    TextButton(onClick = {
                        onPrefs.edit().putBoolean("seen", true).apply()
                        onboardOpen = false
                    }) {
                        Text(tr("تخطي"), fontWeight = FontWeight.Bold)
                    }
                }
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The emoji from the third slot is shown at display size as the step's
                    // illustration.
                    Text(steps[onboardStep].third, style = MaterialTheme.typography.displayLarge)
                    Text(
                        steps[onboardStep].first,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        steps[onboardStep].second,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                }
                Button(
                    onClick = {
                        if (onboardStep < 2) {
                            // Steps go 0 to 1 to 2; at step 2 the same button shows the start
                            // label and ends the walkthrough instead of advancing.
                            onboardStep += 1
                        } else {
                            // apply writes the flag in the background; onboardOpen is cleared
                            // right away, so the login UI appears without waiting for the write.
                            onPrefs.edit().putBoolean("seen", true).apply()
                            onboardOpen = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text(
                        if (onboardStep < 2) tr("التالي") else tr("ابدأ الآن"),
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }
        // Returning here skips the login form and all dialogs below while the walkthrough is open;
        // the remembered state and effects declared above still run.
        return
    }

    // The form sits below a fixed 268 dp top spacing under the shared auth header; the top bar
    // holds only the language toggle.
    AuthScaffold(
        palette = palette,
        topSpacing = 268.dp,
        topBar = {
            // Language toggle applies immediately from the login screen.
            LanguageToggle(
                arabic = currentLanguage.isArabic,
                onSelect = { chosen -> scope.launch { appPreferences.setLanguage(chosen) } }
            )
        },
        header = authHeader
    ) {
        // graphicsLayer changes only drawing, so the fade and slide do not alter layout or move
        // touch targets during the reveal.
        Column(
            modifier = Modifier.graphicsLayer {
                alpha = reveal
                // graphicsLayer translation is in pixels: at reveal 0 the column is shifted 32 px
                // down, and it reaches 0 at reveal 1.
                translationY = (1f - reveal) * 32f
            },
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = tr("أهلاً بعودتك"),
                    modifier = Modifier.semantics { heading() },
                    color = palette.onCard,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = tr("سجّل دخولك للوصول إلى أرقامك ورصيدك"),
                    color = palette.muted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Notices come from the view model, for example the hint set when fingerprint sign-in
            // is tapped before it is enabled; the false argument marks them as non-error.
            uiState.notice?.let { AuthNotice(palette, it, false) }

            // Both fields are disabled while a request is loading; the Next IME action moves focus
            // down to the password field.
            AuthTextField(
                palette,
                tr("البريد الإلكتروني"),
                tr("أدخل بريدك الإلكتروني"),
                uiState.email,
                viewModel::onEmailChange,
                Icons.Filled.Email,
                enabled = !uiState.isLoading,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) })
            )

            // The Done IME action clears focus, which hides the keyboard, then submits exactly as
            // the login button does.
            AuthTextField(
                palette,
                tr("كلمة المرور"),
                tr("أدخل كلمة المرور"),
                uiState.password,
                viewModel::onPasswordChange,
                Icons.Filled.Lock,
                enabled = !uiState.isLoading,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    focusManager.clearFocus()
                    viewModel.login()
                }),
                visualTransformation = if (uiState.isPasswordVisible) {
                    // The view model's visibility flag picks the transformation, so the toggle
                    // below and this field always agree.
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                },
                trailingIcon = {
                    IconButton(onClick = viewModel::togglePasswordVisibility) {
                        // The icon and its spoken description show the action a tap will take, not
                        // the current state: hide when visible, show when hidden.
                        Icon(
                            if (uiState.isPasswordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                            contentDescription = tr(
                                if (uiState.isPasswordVisible) "إخفاء كلمة المرور" else "إظهار كلمة المرور"
                            ),
                            tint = palette.muted
                        )
                    }
                }
            )

            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                // Opens the reset dialog below, prefilled with the trimmed email, and is disabled
                // during loading.
                TextButton(onClick = { showForgotPassword = true }, enabled = !uiState.isLoading) {
                    Text(
                        tr("نسيت كلمة المرور؟"),
                        color = palette.accent,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // The error notice sits just above the buttons and is passed true to mark it as an
            // error.
            uiState.errorMessage?.let { AuthNotice(palette, it, true) }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The last two arguments pass the loading flag and whether both email and password
                // are non-blank, so an empty field keeps login unavailable.
                AuthPrimaryButton(
                    palette,
                    tr("تسجيل الدخول"),
                    {
                        focusManager.clearFocus()
                        viewModel.login()
                    },
                    Modifier.weight(1f),
                    uiState.isLoading,
                    uiState.email.isNotBlank() && uiState.password.isNotBlank()
                )
                // The fingerprint button appears only when biometrics are available and a
                // FragmentActivity was found, the same conditions the enrolment offer needs.
                if (biometricAvailable && activity != null) {
                    AuthSquareIconButton(
                        palette,
                        Icons.Filled.Fingerprint,
                        tr("الدخول بالبصمة"),
                        {
                            focusManager.clearFocus()
                            // With saved biometric credentials, unlock passes the stored email and
                            // password to loginWithSavedCredentials, and any failure message goes
                            // to showError.
                            if (BiometricAuthManager.isEnabled(context)) {
                                BiometricAuthManager.unlock(
                                    activity,
                                    { email, password -> viewModel.loginWithSavedCredentials(email, password) }
                                ) { message -> viewModel.showError(message) }
                            } else {
                                // Clearing the declined flag means the next password login passes
                                // the isOfferDeclined check and shows the enrolment offer again.
                                BiometricAuthManager.setOfferDeclined(context, false)
                                viewModel.showNotice(
                                    tr("سجّل الدخول بكلمة المرور مرة واحدة، ثم فعّل الدخول بالبصمة عند ظهور الخيار.")
                                )
                            }
                        },
                        !uiState.isLoading
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                HorizontalDivider(modifier = Modifier.weight(1f), color = palette.fieldBorder)
                Text(tr("أو"), color = palette.muted, style = MaterialTheme.typography.labelMedium)
                HorizontalDivider(modifier = Modifier.weight(1f), color = palette.fieldBorder)
            }

            Text(
                tr("ليس لديك حساب؟"),
                modifier = Modifier.fillMaxWidth(),
                color = palette.muted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )

            // Disabled while loading; the border uses the shared accent brush instead of a single
            // colour.
            OutlinedButton(
                onClick = onCreateAccountClick,
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                enabled = !uiState.isLoading,
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = palette.accent),
                border = BorderStroke(1.dp, authAccentBrush)
            ) {
                Text(tr("إنشاء حساب جديد"), fontWeight = FontWeight.Bold)
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    tr("بمتابعتك فإنك توافق على"),
                    color = palette.muted,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The terms and privacy documents are chosen for the current language, so the
                    // dialog opens in the language the toggle shows.
                    TextButton(onClick = { legalDocument = LegalDocuments.terms(currentLanguage) }) {
                        Text(
                            tr("الشروط"),
                            color = palette.accent,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                    Text("•", color = palette.muted)
                    TextButton(onClick = { legalDocument = LegalDocuments.privacy(currentLanguage) }) {
                        Text(
                            tr("سياسة الخصوصية"),
                            color = palette.accent,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
        }
    }

    if (showForgotPassword) {
        // The trimmed email is passed in, and the callback closes the dialog by clearing
        // showForgotPassword.
        ForgotPasswordDialog(palette, uiState.email.trim()) { showForgotPassword = false }
    }

    // Composed after the scaffold, so the dialog appears on top of the form whenever a document is
    // selected.
    legalDocument?.let { document ->
        LegalDialog(document, palette) { legalDocument = null }
    }

    // Biometric enrollment offer after a successful sign-in.
    if (showEnableBiometric) {
        // Tapping outside is treated the same as "not now": the offer is marked declined and
        // navigation continues.
        AlertDialog(
            onDismissRequest = {
                showEnableBiometric = false
                BiometricAuthManager.setOfferDeclined(context, true)
                proceed()
            },
            confirmButton = {
                TextButton(onClick = {
                    showEnableBiometric = false
                    if (activity == null) {
                        // The offer is raised only when activity was non-null, so here the user
                        // just moves on without enrolling.
                        proceed()
                    } else {
                        // The dialog is already hidden, so the system biometric prompt shows over
                        // the form; proceed runs from enable's callback and gets the current email
                        // and password.
                        BiometricAuthManager.enable(activity, uiState.email, uiState.password) { proceed() }
                    }
                }) {
                    Text(tr("تفعيل"), color = palette.accent, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showEnableBiometric = false
                    BiometricAuthManager.setOfferDeclined(context, true)
                    proceed()
                }) {
                    Text(tr("ليس الآن"), color = palette.muted)
                }
            },
            icon = {
                Icon(
                    Icons.Filled.Fingerprint,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = palette.accent
                )
            },
            title = biometricPrompt,
            text = secureStorageNote,
            shape = RoundedCornerShape(28.dp),
            containerColor = palette.card,
            titleContentColor = palette.onCard,
            textContentColor = palette.muted
        )
    }
}

/** Compact Arabic / English language toggle. */
@Composable
private fun LanguageToggle(arabic: Boolean, onSelect: (AppLanguage) -> Unit) {
    // A 50 percent corner radius gives a pill shape; the same shape clips, fills and borders the
    // row so the outline follows the rounding.
    val shape = RoundedCornerShape(50)
    Row(
        modifier = Modifier
            .clip(shape)
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, NumberOneColors.Champagne.copy(alpha = 0.35f), shape)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Because one option is selected exactly when the other is not, exactly one of the two is
        // ever highlighted.
        LanguageOption(
            label = "العربية",
            selected = arabic,
            onClick = { onSelect(AppLanguage.ARABIC) }
        )
        LanguageOption(
            label = "English",
            selected = !arabic,
            onClick = { onSelect(AppLanguage.ENGLISH) }
        )
    }
}

@Composable
private fun LanguageOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // A clickable with the Tab role, plus the selected semantics flag, lets accessibility services
    // read the pair as tabs and announce which is active.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) NumberOneColors.GoldMid else Color.Transparent)
            .clickable(role = Role.Tab, onClick = onClick)
            .heightIn(min = 40.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .semantics { this.selected = selected },
        contentAlignment = Alignment.Center
    ) {
        // Selected labels are white on the gold fill, and unselected ones use a pale tint against
        // the transparent background.
        Text(
            text = label,
            color = if (selected) Color.White else Color(0xFFC7D2FE),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
private fun LegalDialog(document: LegalDocument, palette: AuthPalette, onDismiss: () -> Unit) {
    // Tapping outside and the close button both call onDismiss, which in LoginScreen sets
    // legalDocument to null.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(document.title, fontWeight = FontWeight.Bold) },
        text = {
            Column(
                Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The document's updated text is shown as a small muted label above the first
                // section.
                Text(
                    document.updated,
                    style = MaterialTheme.typography.labelSmall,
                    color = palette.muted
                )
                // Each section is rendered as its heading above its body, in list order, with 14
                // dp between sections.
                document.sections.forEach { section ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            section.heading,
                            style = MaterialTheme.typography.titleSmall,
                            color = palette.onCard
                        )
                        Text(section.body, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(tr("إغلاق"), color = palette.accent, fontWeight = FontWeight.Bold)
            }
        },
        shape = RoundedCornerShape(28.dp),
        containerColor = palette.card,
        titleContentColor = palette.onCard,
        textContentColor = palette.muted
    )
}
