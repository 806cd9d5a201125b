/*
 * Holds fixed pieces of home-screen UI as composable lambdas stored in one object, so callers can
 * pass a ready-made value into a content slot instead of writing the lambda inline. Eleven of the
 * lambdas take a RowScope receiver and fit slots that lay out their content in a row, such as
 * button content. Three are plain no-argument lambdas: placeholderContent, newCodeRequestTitle and
 * notificationsIcon. Every visible label goes through tr before display. The lambdas hold no state
 * and need no call order.
 */
package com.valmevex.numberone.presentation.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.localization.tr

/**
 * Because this is an object, each property is built once at initialisation, and every read returns
 * that same lambda instance.
 */
internal object ComposableSingletonsHomeScreen {

    /**
     * The icon has a null contentDescription because the text beside it already names the action.
     * It uses the same 20dp size as showMessagesButton.
     */
    internal val topUpButton: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Text(
            text = tr("شحن الرصيد"),
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Unlike topUpButton and showMessagesButton, this places an explicit 6dp Spacer between the
     * smaller 16dp icon and the label.
     */
    internal val shareButton: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Share,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(text = tr("مشاركة الآن"), fontWeight = FontWeight.Bold)
    }

    internal val referralsPageButton: @Composable (RowScope.() -> Unit) = {
        Text(tr("صفحة الإحالات"), fontWeight = FontWeight.Bold)
    }

    /**
     * The label is drawn in the theme's error color rather than the default content color, and at
     * SemiBold instead of Bold.
     */
    internal val logoutButton: @Composable (RowScope.() -> Unit) = {
        Text(
            text = tr("تسجيل الخروج"),
            color = MaterialTheme.colorScheme.error,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Emits nothing, for slots that require a lambda but should render empty.
     */
    internal val placeholderContent: @Composable () -> Unit = {}

    internal val closeButton: @Composable (RowScope.() -> Unit) = {
        Text(tr("إغلاق"))
    }

    internal val newCodeRequestTitle: @Composable () -> Unit = {
        Text(tr("طلب كود تحقق جديد (SMS)"), fontWeight = FontWeight.Bold)
    }

    internal val showMessagesButton: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Sms,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Text(tr("عرض الرسائل"), fontWeight = FontWeight.Bold)
    }

    internal val requestNewCodeNowButton: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Bolt,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Text(tr("طلب كود جديد الآن (SMS)"), fontWeight = FontWeight.Bold)
    }

    /**
     * The Column fills the row's width and centers both lines, stacking a title over a subtitle
     * inside a single row slot.
     */
    internal val activationCodeColumn: @Composable (RowScope.() -> Unit) = {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = tr("رقم تفعيل فوري"),
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleSmall,
            )
            // onPrimary is meant for text on primary-colored backgrounds, and alpha 0.85 dims the
            // subtitle below the full-strength title.
            Text(
                text = tr("كود سريع لمرة واحدة • 1346 تطبيق حول العالم"),
                color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }

    internal val vipCodeColumn: @Composable (RowScope.() -> Unit) = {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = tr("رقم خاص دائم (VIP)"),
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleSmall,
            )
            // Unlike activationCodeColumn, the subtitle uses onSurfaceVariant rather than a dimmed
            // onPrimary.
            Text(
                text = tr("مخصص لك • يقبله فيسبوك وواتساب وجميع المنصات العالمية"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }

    /**
     * This is the only icon in the object with a non-null contentDescription, since it carries no
     * text label beside it. It is tinted with the primary color.
     */
    internal val notificationsIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Filled.Notifications,
            contentDescription = tr("الإشعارات"),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    internal val updateCodeButton: @Composable (RowScope.() -> Unit) = {
        Text(tr("تحديث الكود"), fontWeight = FontWeight.Bold)
    }

    internal val messageBoxButton: @Composable (RowScope.() -> Unit) = {
        Text(tr("صندوق الرسائل"), fontWeight = FontWeight.Bold)
    }
}
