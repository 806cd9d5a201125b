/*
 * Holds two fixed pieces of composable UI as top-level lambda values. Each lambda is created once,
 * so callers pass the same object on every render instead of building a new one. Both route their
 * Arabic text through tr before it is shown.
 */
package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.theme.NumberOneColors

// Shared composable content used by the auth components.
internal val forgotPasswordText: @Composable () -> Unit = {
    Text(
        tr("نسيت كلمة المرور؟"),
        modifier = Modifier.fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/**
 * AutoMirrored flips the arrow in right-to-left layouts. The second argument is the content
 * description, so accessibility services read the tr-processed label.
 */
internal val arrowBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        tr("رجوع"),
        tint = NumberOneColors.Champagne
    )
}
