/*
 * Holds the settings screen's fixed pieces of composable content as values on one object, so each
 * lambda is created once and the same instance is reused wherever the screen places it. Most
 * visible text goes through tr before display. Colours and type styles are read from MaterialTheme
 * when the content composes, so they follow the active theme. Each block's receiver type decides
 * which layout it can sit in.
 */
package com.valmevex.numberone.presentation.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.localization.tr

// Shared composable content used by the settings screen.
internal object ComposableSingletonsSettingsScreen {
  /**
   * The label text is an escaped string passed through tr, so what appears depends on tr's result
   * for the current language.
   */
  internal val arabicLanguageLabel: @Composable () -> Unit = {
    Text(tr("\u0627\u0644\u0639\u0631\u0628\u064a\u0629"))
  }

  /**
   * This label skips tr, so it shows the same literal in every language. That keeps the option
   * readable whatever language is active.
   */
  internal val englishLanguageLabel: @Composable () -> Unit = {
    Text("English")
  }

  /**
   * Needs a ColumnScope receiver, so it can only be invoked inside a Column. The four Text blocks
   * stack in order under the section title. Only the last line, the English tagline, skips tr and
   * uses the bold primary colour.
   */
  internal val aboutCardContent: @Composable ColumnScope.() -> Unit = {
    SectionTitle(tr("\u062d\u0648\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642"), "Number One")
    Text(
        tr("\u0645\u0646\u0635\u0629 \u0645\u062a\u0643\u0627\u0645\u0644\u0629 \u0644\u0625\u062f\u0627\u0631\u0629 \u0627\u0644\u0623\u0631\u0642\u0627\u0645 \u0627\u0644\u0627\u0641\u062a\u0631\u0627\u0636\u064a\u0629 \u0648\u062e\u062f\u0645\u0627\u062a \u0627\u0644\u062a\u0641\u0639\u064a\u0644 \u0648\u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643\u0627\u062a \u0627\u0644\u0631\u0642\u0645\u064a\u0629."),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
    Text(
        tr("\u2022 \u0627\u0644\u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0641\u0648\u0631\u064a: \u0623\u0631\u0642\u0627\u0645 \u0645\u062e\u0635\u0635\u0629 \u0644\u0627\u0633\u062a\u0642\u0628\u0627\u0644 \u0631\u0645\u0632 \u0627\u0644\u062a\u062d\u0642\u0642 \u0644\u0645\u0631\u0629 \u0648\u0627\u062d\u062f\u0629\u060c \u0645\u0639 \u0627\u0633\u062a\u0631\u062f\u0627\u062f \u062a\u0644\u0642\u0627\u0626\u064a \u0644\u0644\u0645\u0628\u0644\u063a \u0641\u064a \u062d\u0627\u0644 \u0639\u062f\u0645 \u0648\u0635\u0648\u0644 \u0627\u0644\u0631\u0645\u0632 \u0648\u0641\u0642 \u0634\u0631\u0648\u0637 \u0627\u0644\u062e\u062f\u0645\u0629."),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    Text(
        tr("\u2022 \u0627\u0644\u0623\u0631\u0642\u0627\u0645 \u0627\u0644\u0634\u0647\u0631\u064a\u0629 \u0648\u0627\u0644\u0633\u0646\u0648\u064a\u0629: \u0627\u062d\u062a\u0641\u0638 \u0628\u0631\u0642\u0645\u0643 \u0648\u0627\u0633\u062a\u062e\u062f\u0645\u0647 \u0628\u0627\u0633\u062a\u0645\u0631\u0627\u0631 \u0645\u0646 \u062e\u0644\u0627\u0644 \u0627\u0634\u062a\u0631\u0627\u0643 \u0634\u0647\u0631\u064a \u064a\u062a\u062c\u062f\u062f \u062a\u0644\u0642\u0627\u0626\u064a\u0627\u064b \u0623\u0648 \u0628\u0627\u0642\u0629 \u0633\u0646\u0648\u064a\u0629 \u0637\u0648\u064a\u0644\u0629 \u0627\u0644\u0623\u0645\u062f."),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    Text(
        "Number One | Your Number. Your Control.",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
  }

  /**
   * The RowScope receiver matches slots such as a button's content, where children are laid out in
   * a row.
   */
  internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        tr("\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062e\u0631\u0648\u062c"),
        fontWeight = FontWeight.SemiBold
    )
  }
}
