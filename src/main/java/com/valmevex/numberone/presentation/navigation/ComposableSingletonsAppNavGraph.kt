/*
 * Keeps one shared composable lambda that shows a no-access message, passed through tr, in
 * body-medium style; holding it in an object reuses one instance.
 */
package com.valmevex.numberone.presentation.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.valmevex.numberone.core.localization.tr

/** محتوى يُعرض عند عدم امتلاك صلاحية الوصول إلى الصفحة. */
object ComposableSingletonsAppNavGraph {
  internal val noAccessContent: @Composable ColumnScope.() -> Unit = @Composable
      {  -> Text(text = tr("ليس لديك صلاحية الوصول إلى هذه الصفحة."),
          style = MaterialTheme.typography.bodyMedium) }
}
