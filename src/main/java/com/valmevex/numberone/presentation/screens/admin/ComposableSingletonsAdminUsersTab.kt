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

internal object ComposableSingletonsAdminUsersTab {
    @JvmField
    val lambda1810188479: @Composable () -> Unit = {
        Text(
            text = com.valmevex.numberone.core.localization.tr("ابحث بالبريد الإلكتروني أو ID العميل…"),
        )
    }

    /**
     * Because contentDescription is null, accessibility services treat this icon as decorative.
     */
    @JvmField
    val lambda430403166: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
        )
    }

    @JvmField
    val lambda79805719: @Composable RowScope.() -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("تعديل الرصيد"))
    }

    /**
     * Unlike the plain cancel label, this confirm label takes its colour from successColor() and
     * is drawn bold.
     */
    @JvmField
    val lambda499690834: @Composable RowScope.() -> Unit = {
        Text(
            text = com.valmevex.numberone.core.localization.tr("تأكيد"),
            color = com.valmevex.numberone.core.components.successColor(),
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * This cancel label and the one further down have the same text but are separate instances, so
     * each slot refers to its own field.
     */
    @JvmField
    val lambda_111578224: @Composable RowScope.() -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("إلغاء"))
    }

    @JvmField
    val lambda_1362164053: @Composable () -> Unit = {
        Text(
            text = com.valmevex.numberone.core.localization.tr("تعديل رصيد المحفظة"),
            fontWeight = FontWeight.Bold,
        )
    }

    @JvmField
    val lambda2042736605: @Composable () -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("إضافة (+)"))
    }

    @JvmField
    val lambda965772102: @Composable () -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("خصم (\u2212)"))
    }

    @JvmField
    val lambda_519895750: @Composable () -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("المبلغ بالـ USDT"))
    }

    /**
     * The label says the audit note is required, but this lambda only draws that text and checks
     * no input.
     */
    @JvmField
    val lambda_841912797: @Composable () -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("ملاحظة التدقيق (مطلوبة)"))
    }

    @JvmField
    val lambda1423932102: @Composable RowScope.() -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("إغلاق"))
    }

    @JvmField
    val lambda1145324384: @Composable RowScope.() -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("تحديث الوصول / التمديد"))
    }

    @JvmField
    val lambda_354382741: @Composable RowScope.() -> Unit = {
        Text(
            text = com.valmevex.numberone.core.localization.tr("إسناد اشتراك جديد"),
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The save label uses the same success colour and bold weight as the confirm label above.
     */
    @JvmField
    val lambda_1782168983: @Composable RowScope.() -> Unit = {
        Text(
            text = com.valmevex.numberone.core.localization.tr("حفظ"),
            color = com.valmevex.numberone.core.components.successColor(),
            fontWeight = FontWeight.Bold,
        )
    }

    @JvmField
    val lambda1726800423: @Composable RowScope.() -> Unit = {
        Text(text = com.valmevex.numberone.core.localization.tr("إلغاء"))
    }

    @JvmField
    val lambda955282690: @Composable () -> Unit = {
        Text(
            text = com.valmevex.numberone.core.localization.tr("تحديث وصول الاشتراك"),
            fontWeight = FontWeight.Bold,
        )
    }
}
