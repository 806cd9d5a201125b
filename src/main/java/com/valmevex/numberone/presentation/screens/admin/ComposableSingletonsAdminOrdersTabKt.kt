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
internal object ComposableSingletonsAdminOrdersTabKt {
    /**
     * The icon has a null contentDescription because the Text beside it already names the action
     * for accessibility. 18.dp keeps it in scale with the label in the same row.
     */
    val `lambda$1104301527`: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )

        Text(tr("إسناد اشتراك لمستخدم"), fontWeight = FontWeight.Bold)
    }

    val `lambda$1514110423`: @Composable () -> Unit = {
        Text(tr("رقم الطلب أو البريد أو ID العميل…"))
    }

    /**
     * This icon is decorative with no description, and it has no receiver, so it suits a plain
     * icon slot.
     */
    val `lambda$464738422`: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null)
    }

    /**
     * The LazyItemScope receiver means this empty state is emitted as one item inside a lazy list,
     * not in place of the list.
     */
    val `lambda$377893085`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(tr("لا توجد اشتراكات"))
    }

    val `lambda$_1403997398`: @Composable RowScope.() -> Unit = {
        Text(tr("إرسال كود / رسالة SMS للعميل"), fontWeight = FontWeight.Bold)
    }

    val `lambda$_234493771`: @Composable () -> Unit = {
        Text(tr("إرسال كود SMS للعميل"), fontWeight = FontWeight.Bold)
    }

    val `lambda$_1748061178`: @Composable () -> Unit = {
        Text(tr("المرسل (مثال: Facebook / WhatsApp)"))
    }

    val `lambda$_1454362563`: @Composable () -> Unit = {
        Text(tr("نص الرسالة أو كود التفعيل"))
    }

    val `lambda$_1049440530`: @Composable RowScope.() -> Unit = {
        Text(tr("إرسال الآن"), color = successColor(), fontWeight = FontWeight.Bold)
    }

    /**
     * The same cancel label is defined three times (here, 85 and 105), so a wording change must be
     * made in each.
     */
    val `lambda$1387118704`: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء"))
    }

    val `lambda$_2028661461`: @Composable () -> Unit = {
        Text(tr("موافقة وإسناد رقم"), fontWeight = FontWeight.Bold)
    }

    val `lambda$_1938811462`: @Composable () -> Unit = {
        Text(tr("رقم الهاتف"))
    }

    /**
     * This date hint repeats the one at 97, so keep the two texts in step.
     */
    val `lambda$_1979085661`: @Composable () -> Unit = {
        Text(tr("تاريخ الانتهاء (yyyy-MM-dd)"))
    }

    val `lambda$_1462596142`: @Composable RowScope.() -> Unit = {
        Text(tr("تأكيد الموافقة"), color = successColor(), fontWeight = FontWeight.Bold)
    }

    val `lambda$1329272848`: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء"))
    }

    val `lambda$_1503893839`: @Composable () -> Unit = {
        Text(tr("إسناد اشتراك لمستخدم"), fontWeight = FontWeight.Bold)
    }

    val `lambda$_1414043840`: @Composable () -> Unit = {
        Text(tr("رقم الهاتف المُسنَد"))
    }

    val `lambda$_1454318039`: @Composable () -> Unit = {
        Text(tr("تاريخ الانتهاء (yyyy-MM-dd)"))
    }

    val `lambda$_937828520`: @Composable RowScope.() -> Unit = {
        Text(tr("إسناد"), color = successColor(), fontWeight = FontWeight.Bold)
    }

    val `lambda$1854040470`: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء"))
    }
}
