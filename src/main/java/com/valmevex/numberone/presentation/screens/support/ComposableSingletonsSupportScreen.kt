/*
 * Holds fixed composable lambdas as properties of one internal object, so each is created once and
 * the same instance can be passed to any caller that needs that content. Two of them run in a
 * RowScope and lay out an 18 dp icon, an 8 dp gap and a bold text label, which suits a button's
 * content slot. The other three run in a ColumnScope, and each emits one SectionTitle with two
 * strings passed through tr. None of them take parameters, so their output varies only with what
 * tr returns.
 */
package com.valmevex.numberone.presentation.screens.support

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.localization.tr

// Static composable contents shared by the support screen's buttons and cards.
internal object ComposableSingletonsSupportScreen {
    // Telegram contact button content.
    internal val telegramButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Send, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Telegram: @ExampleSupport", fontWeight = FontWeight.Bold)
    }

    // WhatsApp contact button content.
    internal val whatsAppButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Chat, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("WhatsApp: +15550100000", fontWeight = FontWeight.Bold)
    }

    /**
     * Runs in a ColumnScope, so it has to be invoked from a column content slot. It passes a
     * heading string and a longer body string to SectionTitle in that order, each wrapped in tr.
     */
    internal val lambda_1632590335: @Composable ColumnScope.() -> Unit = {
        SectionTitle(
            tr("\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644"),
            tr("\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a \u0648\u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631. \u0641\u064a \u062d\u0627\u0644 \u0646\u0633\u064a\u0627\u0646 \u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631 \u064a\u064f\u0631\u062c\u0649 \u0627\u0644\u062a\u0648\u0627\u0635\u0644 \u0645\u0639 \u0627\u0644\u062f\u0639\u0645 \u0627\u0644\u0641\u0646\u064a.")
        )
    }

    /**
     * Has the same shape as lambda_1632590335 and differs only in its two strings. Any change to
     * how these section entries are laid out has to be repeated in all three ColumnScope
     * properties.
     */
    internal val lambda_469863168: @Composable ColumnScope.() -> Unit = {
        SectionTitle(
            tr("\u0627\u0644\u0637\u0644\u0628\u0627\u062a \u0648\u0627\u0644\u062f\u0641\u0639"),
            tr("\u0628\u0639\u062f \u0625\u062a\u0645\u0627\u0645 \u0627\u0644\u062f\u0641\u0639 \u0623\u0631\u0641\u0642 \u0635\u0648\u0631\u0629 \u0627\u0644\u0625\u064a\u0635\u0627\u0644 \u0648\u0631\u0642\u0645 \u0627\u0644\u0645\u0639\u0627\u0645\u0644\u0629. \u062a\u062a\u0645 \u0645\u0631\u0627\u062c\u0639\u0629 \u0627\u0644\u0637\u0644\u0628 \u0644\u064a\u0638\u0647\u0631 \u0627\u0644\u0631\u0642\u0645 \u0645\u0628\u0627\u0634\u0631\u0629 \u0641\u064a \u0642\u0633\u0645 \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643\u0627\u062a.")
        )
    }

    /**
     * The body string mixes escaped text with the literal Latin word Binance in a single argument.
     * The whole sentence, including that word, therefore reaches tr as one string rather than
     * being joined afterwards.
     */
    internal val lambda_1722650625: @Composable ColumnScope.() -> Unit = {
        SectionTitle(
            tr("\u0627\u0644\u0625\u064a\u062f\u0627\u0639\u0627\u062a"),
            tr("\u062a\u062a\u0645 \u0645\u0631\u0627\u062c\u0639\u0629 \u0625\u064a\u062f\u0627\u0639\u0627\u062a \u0634\u0627\u0645 \u0643\u0627\u0634 \u064a\u062f\u0648\u064a\u0627\u064b \u0648\u064a\u064f\u0636\u0627\u0641 \u0627\u0644\u0631\u0635\u064a\u062f \u0641\u0648\u0631 \u0627\u0644\u0627\u0639\u062a\u0645\u0627\u062f\u060c \u0628\u064a\u0646\u0645\u0627 \u062a\u064f\u0639\u0627\u0644\u062c \u0625\u064a\u062f\u0627\u0639\u0627\u062a Binance \u062a\u0644\u0642\u0627\u0626\u064a\u0627\u064b \u0639\u0628\u0631 \u0631\u0642\u0645 \u0627\u0644\u0645\u0639\u0627\u0645\u0644\u0629.")
        )
    }
}
