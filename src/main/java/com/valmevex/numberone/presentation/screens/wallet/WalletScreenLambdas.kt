/*
 * Holds the wallet screen's fixed UI fragments as composable lambdas, each showing text passed
 * through tr, an icon or a section title. Callers pass them into slot parameters such as button
 * content or a Surface's content. balanceHeroCardContent reuses depositNoteText as the body of its
 * Surface.
 */
package com.valmevex.numberone.presentation.screens.wallet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.localization.tr

/**
 * Each property is built once when the object is first used, so every call site gets the same
 * lambda instance.
 */
internal object WalletScreenLambdas {
    /**
     * The padding supplies the inner spacing of the rounded Surface in balanceHeroCardContent,
     * which passes this lambda as its content.
     */
    val depositNoteText: @Composable () -> Unit = {
        Text(
            text = tr("الشحن عبر شبكة BEP20 أو شام كاش"),
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp)
        )
    }

    /**
     * RoundedCornerShape(50) means 50 percent corners, giving a capsule; the fill and border are
     * white at 0.16 and 0.28 alpha. The ColumnScope receiver is not used inside.
     */
    val balanceHeroCardContent: @Composable ColumnScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(50),
            color = Color.White.copy(alpha = 0.16f),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.28f)),
            content = depositNoteText
        )
    }

    val recentAmountLabel: @Composable () -> Unit = {
        Text(tr("مبلغ آخر"))
    }

    /**
     * This is a literal and does not go through tr, so it shows the same in every language.
     */
    val usdtLabel: @Composable () -> Unit = {
        Text("USDT", fontWeight = FontWeight.SemiBold)
    }

    /**
     * The RowScope receiver matches the content slot type of Material3 buttons, so this lambda can
     * be passed directly as button content.
     */
    val cancelTransactionButtonText: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء المعاملة"), color = dangerColor(), fontWeight = FontWeight.Bold)
    }

    /**
     * The contentDescription also goes through tr, so screen readers announce a localized label.
     */
    val copyIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = tr("نسخ"), tint = MaterialTheme.colorScheme.primary)
    }

    val amountToPayLabel: @Composable () -> Unit = {
        Text(tr("المبلغ الذي ستدفعه"))
    }

    val uploadReceiptSectionTitle: @Composable ColumnScope.() -> Unit = {
        SectionTitle(
            title = tr("حوّل ثم ارفع الإيصال"),
            subtitle = tr("ستظهر هنا تفاصيل التحويل ومنطقة رفع الإيصال بعد إنشاء الطلب.")
        )
    }

    val closeRequestButtonText: @Composable RowScope.() -> Unit = {
        Text(tr("إغلاق هذا الطلب"), color = dangerColor(), fontWeight = FontWeight.Bold)
    }

    val replaceButtonText: @Composable RowScope.() -> Unit = {
        Text(tr("استبدال"))
    }

    val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(tr("حذف"))
    }

    val uploadReceiptButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("رفع إيصال لهذا الطلب"),
            fontWeight = FontWeight.SemiBold
        )
    }
}
