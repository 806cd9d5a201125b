/*
 * Holds the update dialog's two button-label lambdas as shared values, each showing its text
 * through tr.
 */
package com.valmevex.numberone.core.util

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.valmevex.numberone.core.localization.tr

object ComposableSingletonsInAppUpdateChecker {
    // Button labels of the in-app update dialog.
    val laterButtonLabel: @Composable RowScope.() -> Unit = { Text(tr("لاحقاً")) }
    /**
     * Unlike the later label, this one is bold.
     */
    val updateNowButtonLabel: @Composable RowScope.() -> Unit = { Text(text = tr("تحديث الآن"), fontWeight = FontWeight.Bold) }

}
