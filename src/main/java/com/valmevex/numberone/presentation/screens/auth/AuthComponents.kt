/*
 * Builds the shared pieces of the sign-in and sign-up screens. The pieces are a palette taken from
 * the Material colour scheme, a scaffold with a gradient hero and a floating form card, and a
 * styled field, notice and two buttons. It also has a password strength meter and a
 * forgot-password dialog that sends the user to support. Each widget takes an AuthPalette from
 * authPalette(), so its colours follow the light or dark theme. The scaffold also switches the
 * status-bar icons for the dark header while it is shown.
 */
package com.valmevex.numberone.presentation.screens.auth

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.theme.NumberOneColors
import com.valmevex.numberone.presentation.screens.support.openSupportTelegram
import com.valmevex.numberone.presentation.screens.support.openSupportWhatsApp

/**
 * Painted only behind the top topSpacing of the scaffold, running top to bottom from Graphite to
 * Obsidian.
 */
val authHeaderBrush: Brush = Brush.verticalGradient(listOf(NumberOneColors.Graphite, NumberOneColors.WarmBlack, NumberOneColors.Obsidian))
/**
 * Used as the border of AuthSquareIconButton.
 */
val authAccentBrush: Brush = Brush.linearGradient(listOf(NumberOneColors.GoldLight, NumberOneColors.GoldMid, NumberOneColors.GoldDeep))

/** Palette of the sign-in screens, taken from the active colour scheme. */
@Composable
fun authPalette(): AuthPalette {
    val c = MaterialTheme.colorScheme
    // A background luminance below 0.5 counts as dark. This picks the success colour, since the
    // colour scheme has no success slot of its own.
    val dark = c.background.luminance() < 0.5f
    return AuthPalette(
        background = c.background,
        card = c.surface,
        onCard = c.onSurface,
        muted = c.onSurfaceVariant,
        fieldBg = c.surfaceContainerLow,
        fieldBorder = c.outlineVariant,
        accent = c.primary,
        accentSoft = c.primary.copy(alpha = 0.12f),
        danger = c.error,
        success = if (dark) NumberOneColors.DarkSuccess else NumberOneColors.LightSuccess,
    )
}

/**
 * Walks the ContextWrapper chain from this context to find the hosting Activity, because a view's
 * context can be a wrapper such as a ContextThemeWrapper around it. Returns null when the chain
 * ends without an Activity, for example on an application context.
 */
fun Context.findActivity(): Activity? {
    var ctx: Context? = this
    // An Activity is itself a ContextWrapper, so each step tests for Activity before unwrapping to
    // baseContext.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/** Hero header over a dark brush, then the form card; the status-bar icons stay white meanwhile. */
@Composable
fun AuthScaffold(
    palette: AuthPalette,
    topSpacing: Dp,
    topBar: @Composable () -> Unit,
    header: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val view = LocalView.current
    // Keyed on the view, so a new view runs the effect again. The result returned from each branch
    // is what runs when the effect is disposed.
    DisposableEffect(view) {
        val window = view.context.findActivity()?.window
        // Without a window, for example when no Activity is found, the status bar is left
        // untouched.
        if (window == null) {
            NoStatusBarIconsToRestore()
        } else {
            val controller = WindowCompat.getInsetsController(window, view)
            // The previous setting must be read before it is overwritten, because it is what gets
            // handed to RestoreStatusBarIcons.
            val previous = controller.isAppearanceLightStatusBars
            // false asks for light icons, which stay visible on the dark header brush.
            controller.isAppearanceLightStatusBars = false
            RestoreStatusBarIcons(controller, previous)
        }
    }
    Box(Modifier.fillMaxSize().background(palette.background)) {
        // This box sits outside the scrolling column, so the header gradient stays in place while
        // the form scrolls over it.
        Box(Modifier.fillMaxWidth().height(topSpacing).background(authHeaderBrush))
        // The inset paddings come before verticalScroll, so the scroll area keeps clear of the
        // system bars and the keyboard, and the form can scroll above the IME.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { topBar() }
            // The header's minimum height is topSpacing minus 96.dp. For example, a topSpacing of
            // 300.dp gives the header at least 204.dp before the card starts.
            Column(
                Modifier.fillMaxWidth().heightIn(min = topSpacing - 96.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
                content = header,
            )
            // The form card has 28.dp corners, a shadow and a 70%-alpha outline taken from
            // fieldBorder.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                color = palette.card,
                contentColor = palette.onCard,
                shadowElevation = 14.dp,
                border = BorderStroke(1.dp, palette.fieldBorder.copy(alpha = 0.7f)),
            ) {
                Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(16.dp), content = content)
            }
        }
    }
}

/** Sign-up form: the same scaffold with a back arrow and the sign-up header. */
@Composable
fun AuthScaffold(p: AuthPalette, heroHeight: Dp, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Only the back arrow and the sign-up header are fixed here; heroHeight becomes topSpacing and
    // the content passes through unchanged.
    AuthScaffold(
        palette = p,
        topSpacing = heroHeight,
        topBar = { IconButton(onClick = onBack, content = arrowBackIcon) },
        header = signupHeader,
        content = content,
    )
}

/**
 * A single-line outlined field in palette colours. The disabled container is also set to fieldBg,
 * so disabling the field does not change its background.
 */
@Composable
fun AuthTextField(
    p: AuthPalette,
    label: String,
    hint: String,
    value: String,
    onValueChange: (String) -> Unit,
    leadingIcon: ImageVector,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        placeholder = { Text(hint, color = p.muted) },
        leadingIcon = { Icon(leadingIcon, contentDescription = null, tint = p.accent) },
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = p.onCard,
            unfocusedTextColor = p.onCard,
            focusedContainerColor = p.fieldBg,
            unfocusedContainerColor = p.fieldBg,
            disabledContainerColor = p.fieldBg,
            focusedBorderColor = p.accent,
            unfocusedBorderColor = p.fieldBorder,
            focusedLabelColor = p.accent,
            unfocusedLabelColor = p.muted,
        ),
    )
}

@Composable
fun AuthNotice(p: AuthPalette, message: String, isError: Boolean) {
    // One tone drives the background tint and the icon: danger for errors, accent otherwise.
    val tone = if (isError) p.danger else p.accent
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(tone.copy(alpha = 0.12f))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(if (isError) Icons.Filled.ErrorOutline else Icons.Filled.Info, contentDescription = null, tint = tone)
        // Error text takes the danger colour, while informational text uses onCard rather than the
        // accent, to keep it readable on the tinted background.
        Text(message, color = if (isError) p.danger else p.onCard, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun AuthPrimaryButton(
    palette: AuthPalette,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    enabled: Boolean = true,
) {
    // The button is disabled while loading, which blocks repeat taps. Content is fixed to Obsidian
    // on the accent container in both themes.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 54.dp),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(18.dp),
        colors = ButtonDefaults.buttonColors(containerColor = palette.accent, contentColor = NumberOneColors.Obsidian),
    ) {
        // The spinner is placed before the label, so the label stays visible while loading.
        if (loading) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = palette.muted)
            Spacer(Modifier.width(10.dp))
        }
        Text(text, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun AuthSquareIconButton(
    palette: AuthPalette,
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    enabled: Boolean,
) {
    // Matches AuthPrimaryButton's 54.dp minimum height and 18.dp corners, so the two line up when
    // placed side by side.
    OutlinedIconButton(
        onClick = onClick,
        modifier = Modifier.size(54.dp),
        enabled = enabled,
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, authAccentBrush),
    ) {
        Icon(icon, contentDescription = contentDescription, tint = palette.accent)
    }
}

/** Four segments filled up to the strength level, with its label. */
@Composable
fun PasswordStrengthBar(p: AuthPalette, password: String) {
    val strength = evaluatePasswordStrength(password)
    // Levels 0 and 1 are red, level 2 is gold, and any higher level uses the success colour.
    val tone = when (strength.level) {
        0, 1 -> p.danger
        2 -> NumberOneColors.GoldDeep
        else -> p.success
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Segment i is filled when i < level. For example, level 2 fills the first two
            // segments, and level 0 fills none.
            repeat(4) { i ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (i < strength.level) tone else p.fieldBorder),
                )
            }
        }
        Text("${tr("قوة كلمة المرور")}: ${strength.label}", color = tone, style = MaterialTheme.typography.labelMedium)
        // The hint shows only below the GOOD level.
        if (strength.level < PasswordStrength.GOOD.level) {
            Text(tr("استخدم 8 أحرف أو أكثر مع مزيج من الأحرف الكبيرة والأرقام والرموز"), color = p.muted, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** There is no reset call: recovery goes through support, with the e-mail in the message. */
@Composable
fun ForgotPasswordDialog(palette: AuthPalette, email: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // A blank email gives a generic request, and otherwise the email is placed into the message,
    // so support can find the account.
    val text = if (email.isBlank()) {
        tr("مرحباً، نسيت كلمة المرور لحسابي وأحتاج مساعدة في استعادته.")
    } else {
        trf("مرحباً، نسيت كلمة المرور لحسابي المسجّل بالبريد: {0}", email)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = forgotPasswordText,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(tr("استعادة الحساب تتم عبر فريق الدعم. تواصل معنا وأرسل بريدك الإلكتروني المسجّل لنساعدك في استعادة الوصول إلى حسابك."))
                // Only the WhatsApp button carries the prepared text. The Telegram button below
                // opens support without it.
                Button(onClick = { openSupportWhatsApp(context, text) }, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.Chat, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(tr("تواصل عبر واتساب"), fontWeight = FontWeight.Bold)
                }
                OutlinedButton(onClick = { openSupportTelegram(context) }, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.Send, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(tr("تواصل عبر تيليجرام"), fontWeight = FontWeight.Bold)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(tr("إغلاق"), color = palette.accent, fontWeight = FontWeight.Bold) }
        },
        shape = RoundedCornerShape(28.dp),
        containerColor = palette.card,
        titleContentColor = palette.onCard,
        textContentColor = palette.muted,
    )
}
