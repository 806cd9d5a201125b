/*
 * Holds fixed composable lambdas for the store screen, each created once as a field of a singleton
 * object, so the same instance is passed as content to buttons, text fields and cards rather than
 * a new lambda on each recomposition. Every visible string goes through tr before it is shown. The
 * receivers follow the slot type: RowScope for button content, ColumnScope for card content, and
 * none for label and icon slots.
 */
package com.valmevex.numberone.presentation.screens.store

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.localization.tr

internal object ComposableSingletonsStoreScreen {

    @JvmField
    val cancelOrderButton: @Composable RowScope.() -> Unit = {
        Text(
            tr("إلغاء هذا الطلب"),
            color = dangerColor(),
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Label slot for the transaction ID field; the text states the expected length of 64
     * characters.
     */
    @JvmField
    val txidLabel: @Composable () -> Unit = {
        Text(tr("رقم المعاملة (64 خانة)"))
    }

    /**
     * The translated contentDescription is what accessibility services read for this paste icon.
     */
    @JvmField
    val pasteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ContentPaste,
            contentDescription = tr("لصق"),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Title plus three tips. Only the first tip leaves out the onSurfaceVariant colour, so it
     * keeps the default text colour.
     */
    @JvmField
    val numberSafetyTipsCard: @Composable ColumnScope.() -> Unit = {
        SectionTitle(
            title = tr("🛡️ تعليمات حماية رقمك من الحظر"),
            subtitle = tr("اتبع هذه القواعد للحفاظ على رقمك الخاص بأمان"),
        )
        Text(
            text = tr("• في اليوم الأول للتفعيل: استقبل الرسائل الواردة فقط ولا تبدأ محادثات مع أرقام غير مسجّلة على هاتفك."),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = tr("• فعّل التحقق بخطوتين فوراً (PIN) لحماية حسابك."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = tr("• تجنّب الرسائل الجماعية والروابط والانضمام لمجموعات كثيرة في الأيام الأولى."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
