package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.StatusChip
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatDateTime
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.components.warningColor
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.presentation.components.OrderProgress
import com.valmevex.numberone.presentation.util.TxidConflict
import com.valmevex.numberone.presentation.util.hasReceipt
import com.valmevex.numberone.presentation.util.isWalletOrder
import com.valmevex.numberone.presentation.util.needsAdminAction
import com.valmevex.numberone.presentation.util.stage
import java.time.Instant

/**
 * Review card for a single order: header row with service name, subtitle, date and age,
 * the price and payment lines, status notes, copyable fields and the review actions.
 */
@Composable
internal fun OrderReviewCard(
    order: Order,
    conflict: TxidConflict,
    showAwaitingReceipt: Boolean,
    isProcessing: Boolean,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    onTertiaryAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val country = order.providerCountry?.takeIf { it.isNotBlank() }
    val subtitle = buildString {
        order.providerName?.takeIf { it.isNotBlank() }?.let(::append)
        if (order.isProviderOrder) {
            // The separator goes in only after a provider name, so a missing name never leaves a
            // leading bullet.
            if (isNotEmpty()) append(" • ")
            // Provider orders always get a second part, falling back to the placeholder text when
            // the country is null or blank.
            append(country ?: tr("(طلب مزوّد — يحجز رقماً تلقائياً)"))
        }
    }
    val ageDays = orderAgeDays(order)
    NOCard(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // A blank service name falls back to a generic title.
                Text(
                    order.serviceName.takeIf { it.isNotBlank() } ?: tr("طلب شراء"),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    formatDateTime(order.createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // From 6 days on, the age is drawn in the danger colour.
                if (ageDays != null) {
                    Text(
                        ageText(ageDays),
                        color = if (ageDays >= 6) dangerColor() else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            StatusChip(status = order.status)
        }
        Text(
            "${order.price.formatAmount()} USDT".ltr(),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            "${tr("طريقة الدفع: ")}${orderPaymentLabel(order.paymentMethod)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        if (isWalletOrder(order)) {
            // Paid from the customer's wallet balance — no progress bar.
            Text(
                tr("دُفع من رصيد المحفظة"),
                color = successColor(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Progress through the order's stages.
            OrderProgress(stage(order))
        }
        if (conflict.others > 0) {
            // This TxID appears on other records.
            Text(
                trf("تنبيه: رقم المعاملة مستخدم في {0} سجل آخر.", conflict.others),
                color = if (conflict.blocking) dangerColor() else warningColor(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The assigned number and TxID fields appear only when their values are non-blank.
        val phone = order.phoneNumber.takeIf { !it.isNullOrBlank() }
        if (phone != null) {
            CopyField(label = tr("الرقم المُسنَد"), value = phone)
        }
        // The customer ID field always shows, with an empty value when userId is null.
        CopyField(label = tr("معرّف العميل (ID)"), value = order.userId.orEmpty())
        CopyField(label = tr("معرّف الطلب"), value = order.id)
        val txid = order.transactionRef.takeIf { !it.isNullOrBlank() }
        if (txid != null) {
            CopyField(label = tr("رقم المعاملة"), value = txid)
        }
        // A null or blank rejection reason shows nothing.
        order.rejectionReason?.takeIf { it.isNotBlank() }?.let {
            Text(
                trf("سبب الرفض: {0}", it),
                color = dangerColor(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Wallet orders never expect a receipt, so this notice needs the caller's flag, no receipt
        // and a non-wallet order all at once.
        if (showAwaitingReceipt && !hasReceipt(order) && !isWalletOrder(order)) {
            Text(
                tr("بانتظار إرسال العميل لإثبات الدفع"),
                color = warningColor(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only blocking conflicts turn off the primary action. A non-blocking conflict just shows
        // the warning above.
        ReviewActions(
            canReview = needsAdminAction(order),
            hasReceipt = hasReceipt(order),
            isProcessing = isProcessing,
            // Disabled when the TxID conflict is blocking.
            primaryEnabled = !conflict.blocking,
            primaryLabel = tr("موافقة وإسناد رقم"),
            onPrimary = onPrimaryAction,
            onSecondary = onSecondaryAction,
            onTertiary = onTertiaryAction,
        )
    }
}

/** How many full days have passed since the order was placed. */
private fun orderAgeDays(order: Order): Long? {
    // A blank createdAt has no age, so the age line is left out.
    val created = order.createdAt.takeIf { it.isNotBlank() } ?: return null
    // A createdAt that Instant.parse rejects, such as one without an offset or "Z", yields null so
    // the age line is hidden rather than the card failing.
    val diff = System.currentTimeMillis() - runCatching { Instant.parse(created).toEpochMilli() }.getOrElse { return null }
    // Integer division floors to whole days, so 36 hours (129,600,000 ms) gives 1 and 23 hours
    // gives 0. A createdAt later than the device clock makes diff negative, and the clamp shows
    // that as 0 rather than a negative age.
    return (diff / 86_400_000L).coerceAtLeast(0)
}
