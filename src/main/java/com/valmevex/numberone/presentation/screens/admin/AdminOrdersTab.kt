package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.warningColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.isOpenStatus
import com.valmevex.numberone.presentation.util.TxidConflict
import com.valmevex.numberone.presentation.util.ageHours
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

private fun LazyListScope.orderItemsFilters(
    vm: AdminViewModel,
    filter: OrderFilter,
    onSelect: (OrderFilter) -> Unit
) {
    item {
        // Horizontal scroll keeps every chip on one line instead of wrapping.
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One chip per enum entry, in declaration order. Counts are recomputed from the lists
            // on each composition.
            OrderFilter.entries.forEach { f ->
                // Subscriptions are counted from their own list, every other filter from the orders.
                val count = when (f) {
                    OrderFilter.SUBSCRIPTIONS -> vm.subscriptions.size
                    else -> vm.orders.count { it.matches(f) }
                }
                FilterChip(
                    selected = filter == f,
                    onClick = { onSelect(f) },
                    label = { Text("${f.label} ($count)") }
                )
            }
        }
    }
}

private fun LazyListScope.orderItemsEmpty(vm: AdminViewModel, query: String) {
    item {
        EmptyState(
            when {
                // Checks run in this order so that an empty order list wins over a search miss,
                // and a search miss wins over a filter that matches nothing.
                vm.orders.isEmpty() -> tr("لا توجد طلبات")
                query.isNotBlank() -> tr("لا توجد طلبات تطابق البحث")
                else -> tr("لا توجد طلبات ضمن هذا التصنيف")
            }
        )
    }
}

/**
 * The header count is the section's size. Warning switches the pill to the warning colour.
 */
private fun LazyListScope.orderItemsSectionHeader(s: String, section: List<Order>, warning: Boolean) {
    item { SectionHeader(s, section.size, warning) }
}

@Composable
private fun SectionHeader(s: String, count: Int, warning: Boolean) {
    Row(
        Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 lets the title take the free width, so the count pill stays at the end.
        Text(s, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        CountPill(count.toString(), if (warning) warningColor() else MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun OrderReviewCard(
    order: Order,
    duplicateText: String,
    conflict: TxidConflict,
    busy: Boolean,
    onConfirm: () -> Unit,
    onReject: () -> Unit,
    onOpen: () -> Unit
) {
    val actionable = order.status.isOpenStatus
    // Age is only tracked while the order is still open.
    val age = if (actionable) ageHours(order.createdAt) else null
    NOCard {
        Column {
            // A duplicate TXID uses the caller's text, while a cross-account TXID always uses the
            // fixed message. NONE adds no banner.
            when (conflict) {
                TxidConflict.DUPLICATE -> InlineBanner(duplicateText, NumberOneColors.Error)
                TxidConflict.CROSS_ACCOUNT -> InlineBanner(OrderInsights.CROSS_ACCOUNT_TXID_MESSAGE, NumberOneColors.Error)
                TxidConflict.NONE -> Unit
            }
            // The stale warning needs a known age, so closed orders never show it.
            if (age != null && OrderInsights.isStale(age)) {
                InlineBanner(OrderInsights.staleWarning(age), warningColor())
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(order.itemName, fontWeight = FontWeight.Bold, maxLines = 1)
                    if (order.isSubscription) {
                        StatusPill(text = "اشتراك", color = brandColor())
                    }
                }
                Text(
                    biAnchor(order.account?.label, "رقم الطلب: ${order.displayNumber.orDash()}") + " · " + formatPrice(order.price),
                    color = MutedText,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1
                )
                val attrs = OrderAttributesLine.summary(order)
                // The attributes line is skipped when the summary is blank, so it adds no empty
                // row.
                if (attrs.isNotBlank()) {
                    Text(
                        attrs,
                        color = MutedText,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The cancel reason is shown only for canceled orders, and only when the reason is
                // non-blank.
                if (order.status == OrderStatus.CANCELED && !order.cancelReason.isNullOrBlank()) {
                    Text(
                        "سبب الرفض: ${order.cancelReason}",
                        color = MutedText,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(verifyTag(order), style = MaterialTheme.typography.labelSmall, color = MutedText)
                    if (order.isInstantFulfillment) {
                        // Falls back to the generic instant-fulfilment badge when orderBadgeText
                        // returns null.
                        Text(orderBadgeText(order) ?: instantFulfillBadge, style = MaterialTheme.typography.labelSmall, color = warningColor(), fontWeight = FontWeight.Bold)
                    }
                }
                // A blank TXID leaves out the whole line rather than showing an empty label.
                if (order.txid.isNotBlank()) {
                    Text(
                        "TXID: ${order.txid}",
                        color = MutedText,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                orderChatTeaser(order)?.let { teaser ->
                    Text(
                        teaser,
                        color = brandColor(),
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The age badge stands in for the status pill. The elvis branch runs only when age
                // is null, which means the order is not open.
                age?.let { AgeBadge(it) } ?: StatusPill(orderStatusLabel(order.status), orderStatusColor(order.status))
                Icon(Icons.Default.ChevronLeft, contentDescription = null, tint = MutedText)
            }
        }
        // Action buttons appear only for open orders whose payment is confirmed or whose status
        // counts as expired. The API fulfil action is passed as null unless the order has provider
        // fulfilment enabled.
        if (actionable && (order.paymentConfirmed || order.status.isExpiredStatus)) {
            OrderActionButtons(
                onPrimary = onOpen,
                onSecondary = onReject,
                onApiFulfill = { onConfirm() }.takeIf { order.providerFulfillmentEnabled },
                busy = busy
            )
        }
    }
}
