/*
 * Holds fixed composable lambdas, each created once as a val, so callers can pass the same
 * instance as slot content for a badge, a text-field label, button rows and a dialog title. Every
 * lambda sends its literal through tr before display and reads colors and type styles when it
 * composes, not when it is created.
 */
package com.valmevex.numberone.presentation.screens.purchase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyBitcoin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr

// Stateless composable contents reused by the checkout screen.
object ComposableSingletonsCheckoutScreen {
  /**
   * Uses the theme's onPrimary color, so it is meant to sit on a primary-colored background.
   */
  internal val discountBadge: @Composable () -> Unit = {
    Text(text = tr("خصم 25% \uD83D\uDD25"), modifier = Modifier.padding(horizontal = 8.dp, vertical = 1.dp), color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelSmall)
  }

  internal val couponCodeLabel: @Composable () -> Unit = {
    Text(text = tr("كود الكوبون"))
  }

  /**
   * The RowScope receiver means this can only be used as Row-based slot content, such as a button
   * body. The icon has a null content description, so screen readers rely on the text beside it.
   */
  internal val usdtTransferButton: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.CurrencyBitcoin, contentDescription = null, modifier = Modifier.size(18.dp))
    Text(text = tr("أو اطلب بتحويل USDT مباشر"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
  }

  /**
   * successColor() is read on each composition, so this label follows theme changes.
   */
  internal val confirmDiscountButton: @Composable RowScope.() -> Unit = {
    Text(text = tr("تأكيد الخصم"), color = successColor(), fontWeight = FontWeight.Bold)
  }

  internal val cancelButton: @Composable RowScope.() -> Unit = {
    Text(text = tr("إلغاء"))
  }

  /**
   * Takes no receiver, unlike the button contents, so it fits a plain title slot.
   */
  internal val confirmWalletPurchaseTitle: @Composable () -> Unit = {
    Text(text = tr("تأكيد الشراء من الرصيد"), fontWeight = FontWeight.Bold)
  }
}
