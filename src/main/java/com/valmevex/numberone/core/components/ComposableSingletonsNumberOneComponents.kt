/*
 * Keeps reusable composable lambdas for shared components: icons with content descriptions passed
 * through tr, empty row slots, and a snackbar renderer. Each is an object property, so every
 * lambda is created once and shared across callers.
 */
package com.valmevex.numberone.core.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import com.valmevex.numberone.core.localization.tr

object ComposableSingletonsNumberOneComponents {
  /**
   * Renders nothing. Use it where an API requires a RowScope content slot that should stay empty.
   */
  val emptyRowContent: @Composable RowScope.() -> Unit = { }

  val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, tr("رجوع"))
  }

  val emptyButtonContent: @Composable RowScope.() -> Unit = {
  }

  /**
   * Lets a snackbar host's SnackbarData callback render through FloatingPillSnackbar.
   */
  val floatingSnackbar: @Composable (SnackbarData) -> Unit = {
        data ->
      FloatingPillSnackbar(data)
  }

  /**
   * The tint comes from the current theme's primary colour, read when the icon composes.
   */
  val copyIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ContentCopy, tr("نسخ"), tint = MaterialTheme.colorScheme.primary)
  }
}
