/*
 * Keeps one fixed composable lambda per piece of admin-orders UI: a button label, a dialog title,
 * a text field label or placeholder, an icon, or an empty-list entry. Callers pass these instances
 * as slot content, so the same lambda object is reused on every recomposition. Each visible text
 * goes through tr before it is shown. The lambdas hold no state and depend on each other in no
 * way, so they can be used in any order.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr

// Shared composable lambdas used by the admin orders tab.
internal object ComposableSingletonsAdminOrdersTab {
    /**
     * The RowScope receiver lets this be passed as Row-based slot content, such as a Material3
     * Button's content. The 18.dp icon comes before the bold text. With contentDescription null,
     * accessibility services skip the icon and the text alone describes the button.
     */
    val assignSubscriptionButton: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )

        Text(tr("إسناد اشتراك لمستخدم"), fontWeight = FontWeight.Bold)
    }

    /**
     * This takes no parameters, so it fits a text field's placeholder slot. The hint text is fixed
     * here rather than passed in.
     */
    val searchPlaceholder: @Composable () -> Unit = {
        Text(tr("رقم الطلب أو البريد أو ID العميل…"))
    }

    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null)
    }

    /**
     * The LazyItemScope receiver matches the content of a lazy list item, so this can be handed
     * straight to item { } in a LazyColumn or LazyRow.
     */
    val noSubscriptionsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(tr("لا توجد اشتراكات"))
    }

    val sendSmsButton: @Composable RowScope.() -> Unit = {
        Text(tr("إرسال كود / رسالة SMS للعميل"), fontWeight = FontWeight.Bold)
    }

    val sendSmsTitle: @Composable () -> Unit = {
        Text(tr("إرسال كود SMS للعميل"), fontWeight = FontWeight.Bold)
    }

    val senderLabel: @Composable () -> Unit = {
        Text(tr("المرسل (مثال: Facebook / WhatsApp)"))
    }

    val messageLabel: @Composable () -> Unit = {
        Text(tr("نص الرسالة أو كود التفعيل"))
    }

    /**
     * successColor() runs inside the lambda during composition, so it reads whatever colour is in
     * effect where the button is placed. confirmApprovalButton and assignButton use the same
     * colour and bold weight.
     */
    val sendNowButton: @Composable RowScope.() -> Unit = {
        Text(tr("إرسال الآن"), color = successColor(), fontWeight = FontWeight.Bold)
    }

    /**
     * The same cancel label is defined three times (here, approveCancelButton and
     * assignCancelButton), so a wording change must be made in each.
     */
    val sendSmsCancelButton: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء"))
    }

    val approveTitle: @Composable () -> Unit = {
        Text(tr("موافقة وإسناد رقم"), fontWeight = FontWeight.Bold)
    }

    val phoneNumberLabel: @Composable () -> Unit = {
        Text(tr("رقم الهاتف"))
    }

    /**
     * This date hint repeats assignExpiryLabel, so keep the two texts in step.
     */
    val approveExpiryLabel: @Composable () -> Unit = {
        Text(tr("تاريخ الانتهاء (yyyy-MM-dd)"))
    }

    val confirmApprovalButton: @Composable RowScope.() -> Unit = {
        Text(tr("تأكيد الموافقة"), color = successColor(), fontWeight = FontWeight.Bold)
    }

    val approveCancelButton: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء"))
    }

    /**
     * The text matches the label in assignSubscriptionButton, so a change to one should be made in
     * both.
     */
    val assignSubscriptionTitle: @Composable () -> Unit = {
        Text(tr("إسناد اشتراك لمستخدم"), fontWeight = FontWeight.Bold)
    }

    val assignedPhoneLabel: @Composable () -> Unit = {
        Text(tr("رقم الهاتف المُسنَد"))
    }

    /**
     * The yyyy-MM-dd pattern is only hint text; nothing here parses or checks the date that is
     * entered.
     */
    val assignExpiryLabel: @Composable () -> Unit = {
        Text(tr("تاريخ الانتهاء (yyyy-MM-dd)"))
    }

    val assignButton: @Composable RowScope.() -> Unit = {
        Text(tr("إسناد"), color = successColor(), fontWeight = FontWeight.Bold)
    }

    val assignCancelButton: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء"))
    }
}
