/*
 * Shows the user's notifications from EngagementViewModel and lets them mark notifications as
 * read, either one at a time or all at once. When the screen enters composition it asks the view
 * model to load the notifications. After that, the banner, the bulk button and the list are all
 * read from vm on each composition, and the screen keeps no state of its own. Unread items get a
 * tint, a stronger border and a marker, and only they respond to taps.
 */
package com.valmevex.numberone.presentation.screens.notifications

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.IconBadge
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.formatDateTime
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.presentation.viewmodel.EngagementViewModel

/**
 * onBack is passed to the scaffold unchanged, and every mark-as-read action goes through the view
 * model.
 */
@Composable
fun NotificationsScreen(
    vm: EngagementViewModel,
    onBack: () -> Unit
) {
    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition, so leaving the screen and coming back reloads the list.
    LaunchedEffect(Unit) {
        vm.loadNotifications()
    }

    NOScaffold(
        title = tr("الإشعارات"),
        onBack = onBack
    ) {
        // Loading, error and message are all handed to a single banner, so this screen has no
        // separate error or progress layout.
        FeedbackBanner(
            loading = vm.loading,
            error = vm.error,
            message = vm.message
        )

        // The bulk action appears only when there is at least one unread notification, and it is
        // disabled while vm.loading is true so it cannot be pressed again during a request.
        if (vm.unreadCount > 0) {
            OutlinedButton(
                onClick = { vm.markAllNotificationsRead() },
                enabled = !vm.loading,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) {
                Icon(Icons.Filled.DoneAll, contentDescription = null, modifier = Modifier.size(18.dp))
                // The unread count is put inside the string before it goes through tr.
                Text(tr("تحديد الكل كمقروء (${vm.unreadCount})"), fontWeight = FontWeight.Bold)
            }
        }

        // The empty state waits until loading finishes, so a first load with no data yet shows
        // only the banner and not a premature empty message.
        if (vm.notifications.isEmpty() && !vm.loading) {
            EmptyState(tr("لا توجد إشعارات حالياً"))
        }

        // Every item is composed at once in a plain loop with no keys, rather than in a lazy list.
        vm.notifications.forEach { notification ->
            val unread = notification.isUnread

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        enabled = unread
                    ) {
                        // The clickable is enabled only while the item is unread, so tapping an
                        // item that is already read does nothing.
                        vm.markNotificationRead(notification.id)
                    },
                shape = RoundedCornerShape(18.dp),
                color = if (unread) {
                    // Unread items use the primary color at 8% alpha plus a 1.5dp border at 55%
                    // alpha, while read items use the plain surface with a 1dp outlineVariant
                    // border.
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
                } else {
                    MaterialTheme.colorScheme.surface
                },
                border = BorderStroke(
                    if (unread) 1.5.dp else 1.dp,
                    if (unread) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.55f)
                    } else {
                        MaterialTheme.colorScheme.outlineVariant
                    }
                )
            ) {
                Row(
                    modifier = Modifier.padding(14.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    IconBadge(
                        icon = if (unread) Icons.Filled.NotificationsActive else Icons.Filled.Notifications,
                        size = 40.dp
                    )

                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A blank title falls back to a generic localized label, and
                            // weight(1f) fills the row so the unread marker sits at the end.
                            Text(
                                text = notification.title.ifBlank { tr("إشعار") },
                                modifier = Modifier.weight(1f),
                                fontWeight = if (unread) FontWeight.Black else FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall
                            )

                            if (unread) {
                                Text(
                                    tr("جديد"),
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }

                        // A blank body is left out entirely, so no empty text row takes up space.
                        if (notification.body.isNotBlank()) {
                            Text(
                                text = notification.body,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }

                        // The raw createdAt string goes to formatDateTime only when it is not
                        // blank, so that formatter never gets an empty value from here.
                        if (notification.createdAt.isNotBlank()) {
                            Text(
                                text = formatDateTime(notification.createdAt),
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }
        }
    }
}
