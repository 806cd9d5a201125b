/*
 * Builds the app's Material 3 theme. It picks one of two fixed color schemes from darkTheme and
 * sets the layout direction from isArabic. It then wraps the content in MaterialTheme with the
 * shared shape set and a typography chosen by the same isArabic flag. The schemes and shapes are
 * top-level values built once from NumberOneColors, so every call reuses the same instances
 * instead of rebuilding them on recomposition.
 */
package com.valmevex.numberone.core.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Roles not passed here keep darkColorScheme's defaults. The surface container ladder maps Lowest
 * to DarkBackground, Low to DarkSurfaceLow, the base level to DarkSurface, High to DarkSurfaceHigh
 * and Highest to DarkSurfaceHighest, so components that pick a container level each draw a
 * different constant.
 */
private val NumberOneDarkColorScheme: ColorScheme = darkColorScheme(
    primary = NumberOneColors.Champagne,
    onPrimary = NumberOneColors.Obsidian,
    primaryContainer = Color(0xFF2B2310),
    onPrimaryContainer = NumberOneColors.GoldLight,
    secondary = NumberOneColors.GoldMid,
    onSecondary = NumberOneColors.Obsidian,
    secondaryContainer = NumberOneColors.WarmBlack,
    onSecondaryContainer = NumberOneColors.GoldLight,
    tertiary = NumberOneColors.Emerald,
    onTertiary = NumberOneColors.Obsidian,
    background = NumberOneColors.DarkBackground,
    onBackground = NumberOneColors.DarkText,
    surface = NumberOneColors.DarkSurface,
    onSurface = NumberOneColors.DarkText,
    surfaceVariant = NumberOneColors.DarkSurfaceHigh,
    onSurfaceVariant = NumberOneColors.DarkMutedText,
    error = NumberOneColors.DarkError,
    onError = NumberOneColors.Obsidian,
    outline = Color(0xFF4A4740),
    outlineVariant = NumberOneColors.DarkBorder,
    surfaceContainer = NumberOneColors.DarkSurface,
    surfaceContainerHigh = NumberOneColors.DarkSurfaceHigh,
    surfaceContainerHighest = NumberOneColors.DarkSurfaceHighest,
    surfaceContainerLow = NumberOneColors.DarkSurfaceLow,
    surfaceContainerLowest = NumberOneColors.DarkBackground,
)

/**
 * This is the light counterpart of the scheme above. surfaceContainer reuses LightSurface just as
 * surface does, and surfaceContainerLowest is Color.White, while tertiary takes the success color.
 */
private val NumberOneLightColorScheme: ColorScheme = lightColorScheme(
    primary = NumberOneColors.LightPrimary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFF3E6C4),
    onPrimaryContainer = Color(0xFF3D2E0C),
    secondary = Color(0xFF6B5420),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFF5ECD6),
    onSecondaryContainer = Color(0xFF2E2409),
    tertiary = NumberOneColors.LightSuccess,
    onTertiary = Color.White,
    background = NumberOneColors.LightBackground,
    onBackground = NumberOneColors.LightInk,
    surface = NumberOneColors.LightSurface,
    onSurface = NumberOneColors.LightInk,
    surfaceVariant = NumberOneColors.LightSurfaceHigh,
    onSurfaceVariant = NumberOneColors.LightMutedText,
    error = NumberOneColors.LightError,
    onError = Color.White,
    outline = Color(0xFFB9AE95),
    outlineVariant = NumberOneColors.LightBorder,
    surfaceContainer = NumberOneColors.LightSurface,
    surfaceContainerHigh = NumberOneColors.LightSurfaceHigh,
    surfaceContainerHighest = NumberOneColors.LightSurfaceHighest,
    surfaceContainerLow = NumberOneColors.LightSurfaceLow,
    surfaceContainerLowest = Color.White,
)

/**
 * Corner radii grow with the size category, from 10dp for extraSmall to 32dp for extraLarge. For
 * example, a component that reads shapes.medium gets 18dp rounded corners.
 */
private val NumberOneShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp)
)

/**
 * isArabic defaults to true, so content is laid out right-to-left with the Arabic typography unless
 * the caller passes false. darkTheme follows the system setting unless overridden.
 */
@Composable
fun NumberOneTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    isArabic: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Both schemes already exist, so toggling darkTheme only swaps which reference is passed down.
    val colors = if (darkTheme) NumberOneDarkColorScheme else NumberOneLightColorScheme
    // The direction is provided around MaterialTheme so every descendant sees it. With
    // isArabic=true, Row children and start/end padding mirror, and start padding lands on the
    // right edge.
    CompositionLocalProvider(
        LocalLayoutDirection provides if (isArabic) LayoutDirection.Rtl else LayoutDirection.Ltr
    ) {
        // Typography follows the language, like the layout direction above.
        MaterialTheme(
            colorScheme = colors,
            shapes = NumberOneShapes,
            typography = getNumberOneTypography(isArabic),
            content = content,
        )
    }
}
