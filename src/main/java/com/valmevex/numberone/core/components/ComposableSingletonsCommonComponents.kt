/*
 * Holds one prebuilt composable lambda that renders the retry string resource, so every caller
 * reuses the same instance.
 */
package com.valmevex.numberone.core.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valmevex.numberone.R

object ComposableSingletonsCommonComponents {
  /**
   * The RowScope receiver lets it be passed straight into a Button's content slot.
   */
  val retryButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.retry))
  }
}
