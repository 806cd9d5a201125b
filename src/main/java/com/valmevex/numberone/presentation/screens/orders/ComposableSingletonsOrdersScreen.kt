/*
 * Holds ready-made composable lambdas for the orders screen's rating and payment-receipt dialogs,
 * each showing fixed text passed through tr() before display. Values typed with a RowScope
 * receiver can only run inside a Row-based slot, such as a button's content, while the plain () ->
 * Unit values fit slots like titles, labels and placeholders.
 */
package com.valmevex.numberone.presentation.screens.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr

/**
 * As a Kotlin object it has one instance, so each lambda is allocated once at first access and the
 * same reference is handed to every caller.
 */
object ComposableSingletonsOrdersScreen {

    //region Hard-coded Strings

    internal val rateOrderTitle: @Composable () -> Unit = {
        Text(
            tr("\u062a\u0642\u064a\u064a\u0645 \u0627\u0644\u0637\u0644\u0628"),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The RowScope receiver is why this can be passed as button content but not as a dialog title,
     * even though it renders much like rateOrderTitle.
     */
    internal val rateOrderButtonText: @Composable RowScope.() -> Unit = {
        Text(
            tr("\u2605 \u062a\u0642\u064a\u064a\u0645 \u0627\u0644\u0637\u0644\u0628"),
            fontWeight = FontWeight.Bold
        )
    }

    internal val reviewPlaceholderText: @Composable () -> Unit = {
        Text(tr("\u0627\u0643\u062a\u0628 \u0631\u0623\u064a\u0643 \u062d\u0648\u0644 \u0627\u0644\u062e\u062f\u0645\u0629 (\u0627\u062e\u062a\u064a\u0627\u0631\u064a)"))
    }

    internal val cancelRatingText: @Composable RowScope.() -> Unit = {
        Text(tr("\u0625\u0644\u063a\u0627\u0621"))
    }

    /**
     * successColor() runs each time this lambda composes, not when the object is initialized.
     */
    internal val sendReviewButtonText: @Composable RowScope.() -> Unit = {
        Text(
            tr("\u0625\u0631\u0633\u0627\u0644 \u0627\u0644\u062a\u0642\u064a\u064a\u0645"),
            color = successColor(),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The icon's null contentDescription leaves the Text beside it as the only readable label;
     * uploadProofText below shows the same text without the icon or a RowScope receiver.
     */
    internal val uploadProofButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Image, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(
            tr("\u0631\u0641\u0639 \u0625\u062b\u0628\u0627\u062a \u0627\u0644\u062f\u0641\u0639"),
            fontWeight = FontWeight.Bold
        )
    }

    internal val uploadProofText: @Composable () -> Unit = {
        Text(
            tr("\u0631\u0641\u0639 \u0625\u062b\u0628\u0627\u062a \u0627\u0644\u062f\u0641\u0639"),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Unlike its siblings, this sets a whole text style, read from MaterialTheme when it composes,
     * so it follows the surrounding theme.
     */
    internal val chooseReceiptButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Image, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(
            tr("\u0627\u062e\u062a\u064a\u0627\u0631 \u0635\u0648\u0631\u0629 \u0627\u0644\u0625\u064a\u0635\u0627\u0644"),
            style = MaterialTheme.typography.labelLarge
        )
    }

    internal val txidLabel: @Composable () -> Unit = {
        Text(tr("\u0631\u0642\u0645 \u0627\u0644\u0645\u0639\u0627\u0645\u0644\u0629 (TXID)"))
    }

    internal val txidHint: @Composable () -> Unit = {
        Text(tr("\u064a\u062a\u0643\u0648\u0651\u0646 \u0645\u0646 64 \u062d\u0631\u0641\u0627\u064b \u0648\u0631\u0642\u0645\u0627\u064b (\u0645\u0639 \u0623\u0648 \u0628\u062f\u0648\u0646 0x)"))
    }

    internal val sendReceiptButtonText: @Composable RowScope.() -> Unit = {
        Text(
            tr("\u0625\u0631\u0633\u0627\u0644 \u0627\u0644\u0625\u064a\u0635\u0627\u0644"),
            color = successColor(),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Holds the same escaped text as cancelRatingText but is a separate lambda instance.
     */
    internal val cancelReceiptText: @Composable RowScope.() -> Unit = {
        Text(tr("\u0625\u0644\u063a\u0627\u0621"))
    }
    //endregion
}
