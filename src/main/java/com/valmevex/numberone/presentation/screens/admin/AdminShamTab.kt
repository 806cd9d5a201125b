/*
 * Adds the manual top-up review tab to a lazy list: a row of filter chips, one review card per
 * Sham Cash top-up, and a section of up to ten USDT deposit cards. All data comes from the
 * AdminViewModel's shamTopUps, deposits, paymentConfig and loading state. Approving or rejecting a
 * top-up is handed back to the caller, while deposit approval credits the wallet directly.
 * Each card keeps its own entered amount in remembered state keyed by the record id, parses it to
 * a Double and offers approval only once the value is in range.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.StatusChip
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatDateTime
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.components.warningColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.domain.model.AdminShamCashTopUp
import com.valmevex.numberone.domain.model.AdminWalletDeposit
import com.valmevex.numberone.domain.model.isOpenStatus
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

/** تبويب الشحن اليدوي (شام كاش): طلبات الإيصال + إيداعات USDT. */
fun LazyListScope.shamItems(
    vm: AdminViewModel,
    pendingOnly: Boolean,
    openCount: Int,
    onFilter: (Boolean) -> Unit,
    onApprove: (AdminShamCashTopUp, Double) -> Unit,
    onReject: (AdminShamCashTopUp) -> Unit,
) {
    // Both chips report the chosen mode through onFilter. The pending figure is the caller's
    // openCount and the all figure is the full vm.shamTopUps size, so neither count needs to match
    // what shamRows holds.
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(
                selected = pendingOnly,
                onClick = { onFilter(true) },
                label = { Text(trf("قيد المراجعة ({0})", openCount)) })
            FilterChip(
                selected = !pendingOnly,
                onClick = { onFilter(false) },
                label = { Text(trf("الكل ({0})", vm.shamTopUps.size)) })
        }
    }
    // Pending mode keeps only open requests that already have a receipt, the same condition
    // ShamReviewCard uses for actionable. Requests still waiting for an upload appear only under
    // All.
    val shamRows = if (pendingOnly) vm.shamTopUps.filter { isOpenStatus(it.status) && it.receiptPath != null }
    else vm.shamTopUps
    // The empty message is skipped while loading. Its text separates a filter that hides existing
    // history from having no requests at all.
    if (shamRows.isEmpty() && !vm.loading) item {
        EmptyState(
            if (pendingOnly && vm.shamTopUps.isNotEmpty())
                tr("لا توجد إيداعات معلّقة. اختر «الكل» لعرض السجل.")
            else tr("لا توجد طلبات شام كاش")
        )
    }
    // With no payment config the rate falls back to 0.0, and ShamReviewCard then offers no
    // converted suggestion for non-USD payments.
    val rate = vm.paymentConfig?.sypUsdRate ?: 0.0

    // The keys are prefixed because top-ups and deposits share one lazy list and their raw ids
    // could collide.
    items(shamRows, key = { "sham-${it.id}" }) { up ->
        ShamReviewCard(
            up = up,
            email = vm.emailFor(up.userId, up.customerEmail),
            rate = rate,
            loading = vm.loading,
            openReceipt = { vm.openShamReceipt(up) },
            onApprove = { onApprove(up, it) },
            reject = { onReject(up) },
        )
    }

    // Only deposits with a positive requested amount are kept, and take keeps the first ten in the
    // view model's order. The section and its title are left out when none remain.
    val usdRows = vm.deposits.filter { it.requestedAmount > 0 }
    val usdLatest = usdRows.take(10)
    if (usdLatest.isNotEmpty()) {
        item {
            SectionTitle(
                tr("إيداعات USDT (Binance)"),
                trf("آخر {0} عمليات (تُعتمد تلقائياً أو يدوياً عند الحاجة)", usdLatest.size)
            )
        }
        // Unlike top-ups, the amount this card confirms is credited straight to the wallet through
        // vm.adjustBalance, with the deposit id as reference.
        items(usdLatest, key = { "dep-${it.id}" }) { d ->
            DepositCard(
                deposit = d,
                email = vm.emailFor(d.userId),
                loading = vm.loading,
                approve = ApproveDepositAction(vm, d),
            )
        }
    }
}

@Composable
private fun ShamReviewCard(
    up: AdminShamCashTopUp,
    email: String,
    rate: Double,
    loading: Boolean,
    openReceipt: () -> Unit,
    onApprove: (Double) -> Unit,
    reject: () -> Unit,
) {
    // The amount input and approval are offered only when the request is open and has a receipt.
    // An open request without a receipt shows a waiting note instead.
    val open = isOpenStatus(up.status)
    val hasReceipt = up.receiptPath != null
    val actionable = open && hasReceipt
    // المبلغ المقترح بالدولار: المبلغ نفسه إن كان الدفع بالدولار، وإلا paidAmount ÷ سعر الليرة؛ ويستطيع الأدمن تعديله.
    val suggestedUsd = remember(up.id, rate) {
        // The currency is trimmed and upper-cased before the check, so " usdt" counts as USD. For
        // example, 150000 paid in SYP at rate 15000 gives formatAmount(10.0). With rate 0 the
        // suggestion is empty and the admin must type the amount.
        val cur = up.paidCurrency?.uppercase()?.trim().orEmpty()
        val isUsd = cur == "USD" || cur == "USDT" || up.paymentMethod == "SHAM_CASH_USD"
        if (isUsd) formatAmount(up.paidAmount)
        else if (rate > 0.0) formatAmount(up.paidAmount / rate) else ""
    }
    // The state is keyed on suggestedUsd as well as the id, so a rate change replaces whatever the
    // admin typed with the new suggestion.
    var approvedUsdText by remember(up.id, suggestedUsd) { mutableStateOf(suggestedUsd) }
    val approvedUsd = approvedUsdText.trim().toDoubleOrNull()
    // Amounts above zero up to 1,000,000 are accepted. For example, 0 and 1000001 are rejected
    // while 1000000 passes, and NaN or infinity fail the isFinite check.
    val validApproved = approvedUsd != null && approvedUsd.isFinite() && approvedUsd > 0.0 &&
        approvedUsd <= 1_000_000.0

    NOCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(email, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(
                    formatDateTime(up.createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            StatusChip(up.status)
        }

        Text(
            text = ltr(formatAmount(up.paidAmount) + " " + up.paidCurrency.orEmpty()),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Black,
            color = MaterialTheme.colorScheme.primary
        )
        Text(shamLabel(up.paymentMethod), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The credited USDT line appears only once creditedUsdt is non-null.
        up.creditedUsdt?.let {
            Text(
                tr("أُضيف للمحفظة: ") + ltr(formatAmount(it) + " USDT"),
                color = successColor(),
                fontWeight = FontWeight.SemiBold
            )
        }

        CopyField(tr("معرّف العميل (ID)"), up.userId.orEmpty())
        up.rejectionReason?.let {
            Text(trf("سبب الرفض: {0}", it), color = dangerColor(), style = MaterialTheme.typography.bodySmall)
        }
        if (open && up.receiptPath == null) {
            Text(tr("بانتظار رفع العميل للإيصال"), color = warningColor(), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
        }

        // isError is set only for non-blank invalid text, so an empty field shows no error even
        // though approval is not ready.
        if (actionable) {
            OutlinedTextField(
                value = approvedUsdText,
                onValueChange = { approvedUsdText = it },
                label = { Text(tr("المُعتمد (USD)")) },
                textStyle = ltrTextStyle(),
                supportingText = {
                    Text(
                        if (rate > 0.0 && up.paymentMethod == "SHAM_CASH_SYP") tr("مقترح تلقائياً بسعر الصرف الحالي، عدّله عند الحاجة")
                        else tr("عدّل المبلغ حسب ما يظهر في الإيصال")
                    )
                },
                isError = approvedUsdText.isNotBlank() && !validApproved,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // onApprove forwards approvedUsd only when it parsed. Whether approval is allowed is
        // passed separately through approveEnabled.
        ReviewActions(
            showDecisions = actionable,
            showView = hasReceipt,
            busy = loading,
            approveText = tr("اعتماد"),
            approveEnabled = validApproved,
            onView = openReceipt,
            onApprove = { approvedUsd?.let(onApprove) },
            onReject = reject,
        )
    }
}

@Composable
private fun DepositCard(
    deposit: AdminWalletDeposit,
    email: String,
    loading: Boolean,
    approve: (Double) -> Unit,
) {
    val open = isOpenStatus(deposit.status)
    // The field starts from the requested amount and resets only when a different deposit id
    // occupies this card.
    var enteredAmount by remember(deposit.id) { mutableStateOf(formatAmount(deposit.requestedAmount)) }
    var confirmApprove by remember(deposit.id) { mutableStateOf(false) }
    // يقبل الفاصلة أو النقطة كفاصل عشري
    val approved = enteredAmount.trim().replace(',', '.').toDoubleOrNull()
    // For example, "12,5" becomes 12.5 and is valid. Deposits are capped at 100,000, a lower
    // ceiling than top-ups.
    val validAmount = approved != null && approved.isFinite() && approved > 0.0 && approved <= 100_000.0
    // The dialog shows only while a parsed amount exists. Confirm clears the flag before calling
    // approve, so the dialog closes before approval runs.
    if (confirmApprove && approved != null) {
        AlertDialog(
            onDismissRequest = { confirmApprove = false },
            title = { Text(tr("إضافة USDT لمحفظة العميل؟")) },
            text = {
                Text(trf("سيتم إضافة {0} USDT إلى محفظة {1}. هل أنت متأكد؟", formatAmount(approved), email))
            },
            confirmButton = {
                Button(onClick = {
                    confirmApprove = false
                    approve(approved)
                }) { Text(tr("تأكيد الإضافة")) }
            },
            dismissButton = { TextButton(onClick = { confirmApprove = false }) { Text(tr("تراجع")) } },
        )
    }
    NOCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(email, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(
                    formatDateTime(deposit.createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            StatusChip(deposit.status)
        }
        // The verified amount is shown when present, otherwise the requested one, followed by the
        // currency and network.
        Text(
            ltr(formatAmount(deposit.verifiedAmount ?: deposit.requestedAmount) + " " + deposit.currency +
                " • " + deposit.network),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        // Editing and approval are offered only for open deposits. Other statuses show just the
        // summary.
        if (open) {
            OutlinedTextField(
                value = enteredAmount,
                onValueChange = { enteredAmount = it },
                label = { Text(tr("المبلغ المُدقَّق (USDT)")) }, textStyle = ltrTextStyle(),
                isError = false,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Clicking only opens the confirmation dialog, and the amount is sent from that
            // dialog's confirm button. The button stays disabled while loading or while the amount
            // is invalid.
            OutlinedButton(
                onClick = { confirmApprove = true },
                enabled = !loading && validAmount,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(tr("اعتماد")) }
        }
    }
}
