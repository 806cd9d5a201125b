package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.ui.graphics.Color

// ── لوحة ألوان شاشات الدخول ──
data class AuthPalette(
    val background: Color,
    val card: Color,
    val onCard: Color,
    val muted: Color,
    val fieldBg: Color,
    val fieldBorder: Color,
    val accent: Color,
    val accentSoft: Color,
    val danger: Color,
    val success: Color,
)
