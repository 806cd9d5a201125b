/*
 * Provides prebuilt composable lambdas for payment screens: a zoom hint, content for the buttons
 * that replace or remove an image, a close icon, and two provider logos. Each lambda is an object
 * property, so it is built once and reused at every call site. The RowScope receivers let the
 * button contents go directly into a button's content slot.
 */
package com.valmevex.numberone.core.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.localization.tr

object ComposableSingletonsPaymentComponents {
  /**
   * The padded Row makes the hint a compact chip. The icon's description is null because the text
   * beside it already labels it.
   */
  val zoomRow: @Composable () -> Unit = {
    Row(
      modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Icon(Icons.Filled.ZoomIn, null, Modifier.size(16.dp))
      Text(tr("تكبير"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
    }
  }

  val changeImageButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.SwapHoriz, null, Modifier.size(18.dp))
    Text(tr("تغيير الصورة"))
  }

  val removeButtonContent: @Composable RowScope.() -> Unit = {
    Text(tr("إزالة"), color = dangerColor(), fontWeight = FontWeight.SemiBold)
  }

  val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, tr("إغلاق"), tint = Color.White)
  }

  /**
   * Both logos use 48 dp, so the two providers render at the same size.
   */
  val binanceLogo: @Composable () -> Unit = {
    BinanceLogo(size = 48.dp)
  }

  val shamCashLogo: @Composable () -> Unit = {
    ShamCashLogo(size = 48.dp)
  }
}
