/*
 * Holds the app's palette as Compose Color constants: a row of base tones, then dark-theme and
 * light-theme role colors that the color schemes in Theme.kt read. Some roles reuse a base tone
 * rather than repeating a literal.
 */
package com.valmevex.numberone.core.theme

import androidx.compose.ui.graphics.Color

object NumberOneColors {
    val Obsidian = Color(0xFF0A0A0C)
    val WarmBlack = Color(0xFF14110A)
    val Onyx = Color(0xFF141418)
    val Graphite = Color(0xFF1A1A20)
    val Champagne = Color(0xFFE8CD8A)
    val GoldLight = Color(0xFFF3DFA2)
    val GoldMid = Color(0xFFD9B26A)
    val GoldDeep = Color(0xFFB8903F)
    val Bronze = Color(0xFF9A7324)
    val Ivory = Color(0xFFF6F1E7)
    val Pearl = Color(0xFFFAF7F0)
    val Emerald = Color(0xFF5BBF9A)
    val EmeraldDeep = Color(0xFF1E7A5C)

    /**
     * DarkBackground, DarkSurface, DarkSurfaceHigh, DarkText and DarkSuccess are aliases, so
     * editing Obsidian, Onyx, Graphite, Ivory or Emerald also changes these dark roles; the light
     * roles below alias Pearl, Bronze and EmeraldDeep the same way.
     */
    val DarkBackground = Obsidian
    val DarkSurface = Onyx
    val DarkSurfaceLow = Color(0xFF0F0F13)
    val DarkSurfaceHigh = Graphite
    val DarkSurfaceHighest = Color(0xFF24242B)
    val DarkBorder = Color(0xFF2A2822)
    val DarkText = Ivory
    val DarkMutedText = Color(0xFF9A958A)
    val DarkError = Color(0xFFE57373)
    val DarkSuccess = Emerald

    val LightBackground = Pearl
    val LightSurface = Color(0xFFFFFFFF)
    val LightSurfaceLow = Color(0xFFFCFAF5)
    val LightSurfaceHigh = Color(0xFFF5F0E4)
    val LightSurfaceHighest = Color(0xFFEDE6D4)
    val LightBorder = Color(0xFFE2D9C4)
    val LightInk = Color(0xFF14120E)
    val LightPrimary = Bronze
    val LightMutedText = Color(0xFF6B655A)
    val LightError = Color(0xFFB3261E)
    val LightSuccess = EmeraldDeep
}
