package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr

/**
 * Lambda holder for [AdminServicesTab].
 */
object ComposableSingletonsAdminServicesTab {
  // "Add new service" button content
  internal val `lambda$_1043121064`: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Text(
      text = tr("إضافة خدمة جديدة"),
      fontWeight = FontWeight.Bold,
    )
  }

  // Shown when the catalog has no services
  internal val `lambda$956447821`: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
      tr("لا توجد خدمات في الكتالوج بعد"),
    )
  }

  /**
   * The description names the action for screen readers, since no text sits beside this icon. The
   * add icon passes null because its label follows it.
   */
  internal val `lambda$_1645742793`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Edit,
      contentDescription = tr("تعديل"),
    )
  }

  /**
   * Red tint marks deletion as destructive. A description is given because the icon is shown
   * alone, with no text to name the action.
   */
  internal val `lambda$1505957102`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = tr("حذف"),
      tint = dangerColor(),
    )
  }

  internal val `lambda$_1461771841`: @Composable () -> Unit = {
    Text(
      text = tr("اسم الخدمة"),
    )
  }

  internal val `lambda$_255100952`: @Composable () -> Unit = {
      Text(
        text = tr("الدولة"),
      )
  }

  /**
   * The hint shows a two-letter code and a dial prefix as examples.
   */
  internal val `lambda$916107719`: @Composable () -> Unit = {
    Text(
      text = tr("رمز الدولة (مثال: SY أو +963)"),
    )
  }

  internal val `lambda$2087316390`: @Composable () -> Unit = {
    Text(
      text = tr("السعر بالـ USDT"),
    )
  }

  internal val `lambda$_1036442235`: @Composable () -> Unit = {
    Text(
      text = tr("الوصف"),
    )
  }

  /**
   * Save uses the success color, so it reads apart from the red delete confirmation.
   */
  internal val `lambda$_1973659689`: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("حفظ"),
        color = successColor(),
        fontWeight = FontWeight.Bold,
      )
  }

  internal val `lambda$1535309717`: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("إلغاء"),
      )
  }

  /**
   * Bold title for the delete prompt. Its confirm text below reuses the danger color of the delete
   * icon.
   */
  internal val `lambda$2119828953`: @Composable () -> Unit = {
      Text(
        text = tr("حذف الخدمة"),
        fontWeight = FontWeight.Bold,
      )
  }

  internal val `lambda$_617622720`: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("حذف"),
        color = dangerColor(),
        fontWeight = FontWeight.Bold,
      )
  }

  internal val `lambda$_1403620610`: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("إلغاء"),
      )
  }
}
