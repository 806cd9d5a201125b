/*
 * Provides fixed composable content for the admin users tab: translated text labels and a search
 * icon, which screens pass into slots such as field placeholders, leading icons, dialog titles and
 * button bodies. Each lambda is built once as a field of a singleton object, so every use shares
 * the same instance instead of allocating a new one. Every label routes its Arabic source text
 * through tr when composed. Lambdas with a RowScope receiver fit slots declared with that
 * receiver; the plain ones fit all other slots.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr

internal object ComposableSingletonsAdminUsersTab {
    @JvmField
    val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = tr("ابحث بالبريد الإلكتروني أو ID العميل…"),
        )
    }

    /**
     * Because contentDescription is null, accessibility services treat this icon as decorative.
     */
    @JvmField
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
        )
    }

    @JvmField
    val adjustBalanceButton: @Composable RowScope.() -> Unit = {
        Text(text = tr("تعديل الرصيد"))
    }

    /**
     * Unlike the plain cancel label, this confirm label takes its colour from successColor() and
     * is drawn bold.
     */
    @JvmField
    val confirmButton: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("تأكيد"),
            color = successColor(),
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * This cancel label and the one further down have the same text but are separate instances, so
     * each slot refers to its own field.
     */
    @JvmField
    val adjustCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = tr("إلغاء"))
    }

    @JvmField
    val adjustBalanceTitle: @Composable () -> Unit = {
        Text(
            text = tr("تعديل رصيد المحفظة"),
            fontWeight = FontWeight.Bold,
        )
    }

    @JvmField
    val addOptionLabel: @Composable () -> Unit = {
        Text(text = tr("إضافة (+)"))
    }

    @JvmField
    val deductOptionLabel: @Composable () -> Unit = {
        Text(text = tr("خصم (\u2212)"))
    }

    @JvmField
    val amountLabel: @Composable () -> Unit = {
        Text(text = tr("المبلغ بالـ USDT"))
    }

    /**
     * The label says the audit note is required, but this lambda only draws that text and checks
     * no input.
     */
    @JvmField
    val auditNoteLabel: @Composable () -> Unit = {
        Text(text = tr("ملاحظة التدقيق (مطلوبة)"))
    }

    @JvmField
    val closeButton: @Composable RowScope.() -> Unit = {
        Text(text = tr("إغلاق"))
    }

    @JvmField
    val updateAccessButton: @Composable RowScope.() -> Unit = {
        Text(text = tr("تحديث الوصول / التمديد"))
    }

    @JvmField
    val assignNewSubscriptionButton: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("إسناد اشتراك جديد"),
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The save label uses the same success colour and bold weight as the confirm label above.
     */
    @JvmField
    val saveButton: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("حفظ"),
            color = successColor(),
            fontWeight = FontWeight.Bold,
        )
    }

    @JvmField
    val accessCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = tr("إلغاء"))
    }

    @JvmField
    val updateAccessTitle: @Composable () -> Unit = {
        Text(
            text = tr("تحديث وصول الاشتراك"),
            fontWeight = FontWeight.Bold,
        )
    }
}
