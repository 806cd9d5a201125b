/*
 * Builds two Material 3 typography sets from one shared size and weight scale, then returns one by
 * a language flag. Both sets are created once, so every call hands back one of the same two
 * instances.
 */
package com.valmevex.numberone.core.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Both families are FontFamily.Default, so the two sets differ only in heading letter spacing.
 */
val CairoFontFamily: FontFamily = FontFamily.Default
val InterFontFamily: FontFamily = FontFamily.Default

private val CairoTypography: Typography = createNumberOneTypography(
    fontFamily = CairoFontFamily,
    headingTracking = 0.sp,
)

/**
 * The negative tracking applies only to displayLarge, headlineLarge, headlineMedium and
 * titleLarge.
 */
private val InterTypography: Typography = createNumberOneTypography(
    fontFamily = InterFontFamily,
    headingTracking = (-0.3).sp,
)

/**
 * Material 3 slots not passed here keep their library defaults and ignore fontFamily. Only the
 * three body styles set a lineHeight.
 */
private fun createNumberOneTypography(
    fontFamily: FontFamily,
    headingTracking: TextUnit,
): Typography = Typography(
    displayLarge = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.ExtraBold, fontSize = 34.sp, letterSpacing = headingTracking),
    headlineLarge = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.Bold, fontSize = 30.sp, letterSpacing = headingTracking),
    headlineMedium = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.ExtraBold, fontSize = 26.sp, letterSpacing = headingTracking),
    titleLarge = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.Bold, fontSize = 21.sp, letterSpacing = headingTracking),
    titleMedium = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.SemiBold, fontSize = 18.sp),
    titleSmall = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.Bold, fontSize = 15.sp),
    bodyLarge = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 22.sp),
    bodySmall = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 18.sp),
    labelLarge = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
    labelMedium = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.SemiBold, fontSize = 12.sp),
    labelSmall = TextStyle(fontFamily = fontFamily, fontWeight = FontWeight.Medium, fontSize = 11.sp),
)

/**
 * True picks the Cairo set with zero heading tracking, and false picks the Inter set with -0.3 sp.
 */
fun getNumberOneTypography(isArabic: Boolean): Typography = if (isArabic) CairoTypography else InterTypography
