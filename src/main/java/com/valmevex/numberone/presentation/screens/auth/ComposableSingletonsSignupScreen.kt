/*
 * Provides the signup screen's header as one top-level ColumnScope lambda, created once and
 * reused. Because of its receiver, it must be invoked inside a Column.
 */
package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.localization.tr

/**
 * Shows a white title in the heaviest font weight, an 8 dp gap, and then a centered subtitle at
 * 90% white opacity. Unlike the login header, it adds no trailing spacer.
 */
internal val signupHeader: @Composable ColumnScope.() -> Unit = {
    Text(
        tr("إنشاء حساب جديد"),
        color = Color.White,
        fontWeight = FontWeight.Black,
        style = MaterialTheme.typography.headlineSmall
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        tr("ابدأ بإدارة أرقامك واشتراكاتك في دقائق"),
        color = Color.White.copy(alpha = 0.9f),
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}
