/*
 * Defines the login screen's fixed composable pieces as top-level lambdas that are created once:
 * two button labels, the branded header block, and the title and body of a biometric sign-in
 * prompt. The receiver types set where each piece can be invoked. RowScope lambdas fill slots
 * whose content runs in a row, and the ColumnScope header must run inside a Column. Every Arabic
 * string goes through tr, but the brand name does not.
 */
package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.theme.NumberOneColors

internal val skipLabel: @Composable RowScope.() -> Unit = {
    Text(tr("تخطي"), fontWeight = FontWeight.Bold)
}

/**
 * Stacks the brand name, a 10 dp gap, a 44×2 dp accent bar, a 12 dp gap, a welcome line at 78%
 * Ivory opacity, and a trailing 14 dp gap. clip comes before background so the authAccentBrush
 * fill is cut to the 2 dp rounded corners.
 */
internal val authHeader: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "Number One",
        color = Color(0xFFE0E7FF),
        style = MaterialTheme.typography.headlineMedium,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 1.sp,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(10.dp))
    Box(
        modifier = Modifier
            .width(44.dp)
            .height(2.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(authAccentBrush)
    )
    Spacer(modifier = Modifier.height(12.dp))
    Text(
        text = tr("مرحباً بك في عالم الأرقام الافتراضية الذكية"),
        color = NumberOneColors.Ivory.copy(alpha = 0.78f),
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(14.dp))
}

internal val createAccountLabel: @Composable RowScope.() -> Unit = {
    Text(tr("إنشاء حساب جديد"), fontWeight = FontWeight.Bold)
}

/**
 * Fills the width and centers the text, so the title sits in the middle of the prompt.
 */
internal val biometricPrompt: @Composable () -> Unit = {
    Text(
        tr("تفعيل الدخول بالبصمة؟"),
        modifier = Modifier.fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/**
 * Has no fillMaxWidth or centering, so this body text keeps the default start alignment.
 */
internal val secureStorageNote: @Composable () -> Unit = {
    Text(
        tr("سجّل دخولك بلمسة في المرة القادمة. تُحفظ بياناتك مشفّرة على جهازك ولا تُفتح إلا ببصمتك."),
        style = MaterialTheme.typography.bodyMedium
    )
}
