/*
 * Holds fixed pieces of composable UI for the virtual numbers screen as lambda values, each typed
 * with the receiver scope of the slot it fills. LazyItemScope values are list items, RowScope
 * values are label slots, and plain lambdas fill placeholder or icon slots. guaranteeCard wraps
 * guaranteeCardContent in NOCard, so the card's inner layout lives in its own value. Every visible
 * string goes through tr before it is shown.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.localization.tr

/**
 * Because these lambdas are properties of a single object, each one is created once. Callers pass
 * the same instance on every recomposition instead of building a new lambda inside the screen's
 * composable functions.
 */
internal object VirtualNumbersScreenSingletons {
    /**
     * This is a list item with two lines of text: a bold headlineSmall title over a bodySmall
     * subtitle in onSurfaceVariant. The two lines are 2.dp apart.
     */
    val instantNumbersHeader: @Composable LazyItemScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                tr("أرقام فورية"),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Black,
            )
            Text(
                tr("اختر الخدمة والدولة، فيصلك الرقم والرمز تلقائياً خلال ثوانٍ."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    /**
     * The ColumnScope receiver matches the content slot that guaranteeCard passes it to in NOCard.
     */
    val guaranteeCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // weight(1f) resolves against the enclosing Row. The text column takes the row width
            // left after the 22.dp icon and the 10.dp gap, so long text wraps beside the icon
            // instead of pushing it aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    tr("🛡️ ضمان الاسترداد التلقائي خلال 15 دقيقة"),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(
                    tr("في حال عدم وصول كود التحقق خلال 15 دقيقة، يُردّ مبلغ الرقم كاملاً إلى رصيد محفظتك تلقائياً بدون أي خصم."),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The divider uses outlineVariant at 0.4 alpha. It separates the primary-coloured
                // refund section above from the WhatsApp notice below.
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
                )
                Text(
                    tr("👑 تنبيه مهم لمستخدمي واتساب (WhatsApp)"),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    tr("نظراً لسياسات واتساب الصارمة، نوصي باختيار «أرقام خاصة (VIP)» لضمان أعلى نسبة قبول واستمرار الرقم معك."),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
    /**
     * This is the list-item form of the guarantee card. All of its layout comes from
     * guaranteeCardContent.
     */
    val guaranteeCard: @Composable LazyItemScope.() -> Unit = {
        NOCard(content = guaranteeCardContent)
    }
    /**
     * The RowScope receiver fits a row-shaped content slot. The label is bold, while
     * refreshMessagesLabel and cancelNumberLabel use SemiBold.
     */
    val walletTopUpLabel: @Composable RowScope.() -> Unit = {
        Text(tr("شحن المحفظة"), fontWeight = FontWeight.Bold)
    }
    val finalPriceNote: @Composable LazyItemScope.() -> Unit = {
        Text(
            tr("السعر النهائي يُحسب ويُتحقق منه على الخادم لحظة الشراء. أرسل طلب التحقق من التطبيق الذي تسجّل فيه، ثم حدّث الرسائل هنا."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    /**
     * This placeholder and appSearchPlaceholder have the same shape and differ only in their text.
     */
    val searchPlaceholder: @Composable () -> Unit = {
        Text(tr("ابحث بالاسم أو رمز الاتصال"))
    }
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null)
    }
    /**
     * This draws the same Search icon as searchIcon, with no content description.
     */
    val searchIconAlt: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = null)
    }
    val appSearchPlaceholder: @Composable () -> Unit = {
        Text(tr("ابحث باسم التطبيق أو الخدمة"))
    }
    val autoDeliveryLabel: @Composable () -> Unit = {
        Text(tr("تلقائي • أعلى نسبة تسليم"))
    }
    /**
     * This label and cancelNumberLabel share the RowScope receiver and SemiBold weight.
     * hideRequestLabel uses the default weight.
     */
    val refreshMessagesLabel: @Composable RowScope.() -> Unit = {
        Text(tr("تحديث الرسائل"), fontWeight = FontWeight.SemiBold)
    }
    val cancelNumberLabel: @Composable RowScope.() -> Unit = {
        Text(tr("إلغاء الرقم"), fontWeight = FontWeight.SemiBold)
    }
    val hideRequestLabel: @Composable RowScope.() -> Unit = {
        Text(tr("إخفاء هذا الطلب"))
    }
}
