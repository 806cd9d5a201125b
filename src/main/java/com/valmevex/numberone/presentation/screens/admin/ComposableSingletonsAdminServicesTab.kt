/*
 * Fixed composable lambdas live as object-level vals, so each is created once and reused as slot
 * content for an admin services screen: an add button, an empty-list item, row icons, form labels
 * and dialog buttons. Each visible string passes through tr before display, and colors come from
 * dangerColor or successColor when the lambda composes. RowScope receivers fit button content
 * slots, LazyItemScope fits a lazy list item, and receiverless lambdas fit plain slots such as
 * icons, labels and titles.
 */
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
  internal val addServiceButton: @Composable RowScope.() -> Unit = {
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
  internal val noServicesItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
      tr("لا توجد خدمات في الكتالوج بعد"),
    )
  }

  /**
   * Unlike the Add icon, which has Text beside it, this icon stands alone, so its
   * contentDescription goes through tr to give accessibility services a label.
   */
  internal val editIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Edit,
      contentDescription = tr("تعديل"),
    )
  }

  /**
   * The tint comes from dangerColor() on each composition, not once when the object is created.
   */
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = tr("حذف"),
      tint = dangerColor(),
    )
  }

  /**
   * This and the label lambdas after it take no receiver, matching composable label slots that
   * expect a plain function.
   */
  internal val serviceNameLabel: @Composable () -> Unit = {
    Text(
      text = tr("اسم الخدمة"),
    )
  }

  internal val countryLabel: @Composable () -> Unit = {
      Text(
        text = tr("الدولة"),
      )
  }

  internal val countryCodeLabel: @Composable () -> Unit = {
    Text(
      text = tr("رمز الدولة (مثال: SY أو +963)"),
    )
  }

  internal val priceLabel: @Composable () -> Unit = {
    Text(
      text = tr("السعر بالـ USDT"),
    )
  }

  internal val descriptionLabel: @Composable () -> Unit = {
    Text(
      text = tr("الوصف"),
    )
  }

  /**
   * The successColor() text marks the confirming action, set apart from the plain cancel text
   * below.
   */
  internal val saveButton: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("حفظ"),
        color = successColor(),
        fontWeight = FontWeight.Bold,
      )
  }

  internal val formCancelButton: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("إلغاء"),
      )
  }

  internal val deleteTitle: @Composable () -> Unit = {
      Text(
        text = tr("حذف الخدمة"),
        fontWeight = FontWeight.Bold,
      )
  }

  /**
   * Uses the same dangerColor() as deleteIcon, so the destructive confirm looks like the row's
   * delete action.
   */
  internal val confirmDeleteButton: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("حذف"),
        color = dangerColor(),
        fontWeight = FontWeight.Bold,
      )
  }

  /**
   * It has the same text as formCancelButton but is a separate value, so editing one leaves the
   * other unchanged.
   */
  internal val deleteCancelButton: @Composable RowScope.() -> Unit = {
      Text(
        text = tr("إلغاء"),
      )
  }
}
