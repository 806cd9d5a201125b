/*
 * Builds the admin orders tab as items appended to a LazyListScope, together with the order review
 * card and the approve and assign dialogs. orderItems reads orders, subscriptions and the loading
 * flag from AdminViewModel. It filters orders by the selected chip and the search query, splits
 * them into sections and renders each order with OrderReviewCard, using the TxID record map to
 * compute a per-order conflict. Approve, reject, receipt and assign clicks leave through
 * callbacks, and the dialogs validate their fields before calling onConfirm. Subscription cards
 * keep their own SMS dialog state, keyed by subscription id, and send through the view model.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.ExpiryBadge
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.StatusChip
import com.valmevex.numberone.core.components.StatusTone
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.formatDateTime
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.statusTone
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.components.warningColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.domain.model.AdminService
import com.valmevex.numberone.domain.model.AdminSubscription
import com.valmevex.numberone.domain.model.AdminUser
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.isOpenStatus
import com.valmevex.numberone.presentation.components.OrderProgress
import com.valmevex.numberone.presentation.util.TxidConflict
import com.valmevex.numberone.presentation.util.TxidRecord
import com.valmevex.numberone.presentation.util.hasReceipt
import com.valmevex.numberone.presentation.util.isWalletOrder
import com.valmevex.numberone.presentation.util.needsAdminAction
import com.valmevex.numberone.presentation.util.newestFirst
import com.valmevex.numberone.presentation.util.oldestFirst
import com.valmevex.numberone.presentation.util.orderMatchesSearch
import com.valmevex.numberone.presentation.util.stage
import com.valmevex.numberone.presentation.util.txidConflict
import com.valmevex.numberone.presentation.util.waitingForCustomer
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel
import java.time.Instant

/**
 * Orders tab: filter chips, the assign button and, for the subscriptions filter, one card per
 * subscription; otherwise the search field and the matching orders in three sections (awaiting a
 * decision, awaiting the customer, history).
 */
internal fun LazyListScope.orderItems(
    model: AdminViewModel,
    orderFilter: OrderFilter,
    onOrderFilterChange: (OrderFilter) -> Unit,
    orderQuery: String,
    onOrderQueryChange: (String) -> Unit,
    txids: Map<String, List<TxidRecord>>,
    onAssignClick: () -> Unit,
    onApproveOrder: (Order) -> Unit,
    onRejectOrder: (Order) -> Unit,
) {
    // The chips row is emitted first so it stays at the top whichever filter is active, including
    // subscriptions.
    orderItemsFilters(model, orderFilter, onOrderFilterChange)
    item {
        // Disabled while model.loading is set, which is the same flag passed to the review cards
        // as isProcessing, so an assignment cannot be started during another request.
        Button(
            onClick = onAssignClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = !model.loading,
            shape = RoundedCornerShape(14.dp),
            content = ComposableSingletonsAdminOrdersTab.assignSubscriptionButton,
        )
    }
    // The subscriptions chip counts every subscription, so the list is not searched.
    if (orderFilter == OrderFilter.SUBSCRIPTIONS) {
        // The empty-state item is skipped while loading, so it does not appear before the
        // subscriptions arrive. When the list is empty and loading is set, only the chips and the
        // assign button are shown.
        if (model.subscriptions.isEmpty() && !model.loading) item(content = ComposableSingletonsAdminOrdersTab.noSubscriptionsItem)
        // The "sub-" prefix keeps subscription keys apart from the "order-" keys used below.
        // Compose lazy lists reject duplicate keys, so subscription ids must be unique within this
        // list.
        items(model.subscriptions, key = { "sub-${it.id}" }) { SubscriptionCard(model, it) }
        // Returning here skips the search field and the order sections. A query typed earlier
        // stays in the caller's state but has no effect on this filter.
        return
    }
    // The search field is shown only outside the subscriptions filter. Its text is owned by the
    // caller and comes back in as orderQuery.
    item {
        OutlinedTextField(
            value = orderQuery,
            onValueChange = onOrderQueryChange,
            placeholder = ComposableSingletonsAdminOrdersTab.searchPlaceholder,
            leadingIcon = ComposableSingletonsAdminOrdersTab.searchIcon,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    // Both the chip test and the search are applied. The search gets the email that emailFor
    // resolves from userId and the order's customerEmail, so a query can match a customer's
    // address. Chip counts are computed from all orders rather than from this list, so they do not
    // shrink as the query narrows.
    val shown = model.orders.filter {
        it.matches(orderFilter) && orderMatchesSearch(it, model.emailFor(it.userId, it.customerEmail), orderQuery)
    }
    // An empty result returns early, so no section headers are emitted and orderItemsEmpty picks
    // the message instead.
    if (shown.isEmpty()) {
        orderItemsEmpty(model, orderQuery)
        return
    }
    // Open orders come longest-waiting first and closed ones newest first. Only the section that
    // needs a decision gets the warning pill; an empty section is left out with its header.
    listOf(
        Triple(OrderFilter.ACTION.label, shown.filter { it.needsAdminAction() }.oldestFirst(), true),
        Triple(OrderFilter.WAITING.label, shown.filter { it.waitingForCustomer() }.oldestFirst(), false),
        Triple(tr("السجل"), shown.filter { !isOpenStatus(it.status) }.newestFirst(), false),
    ).filter { it.second.isNotEmpty() }.forEach { (title, section, warning) ->
        orderItemsSectionHeader(title, section, warning)
        // contentType groups all order cards so the lazy list can reuse their layouts. Each
        // callback is wrapped together with its order, so the card's buttons always act on the
        // order they are shown for.
        items(section, key = { "order-${it.id}" }, contentType = OrderItemsDefaultContentType) { order ->
            OrderReviewCard(
                order = order,
                conflict = txidConflict(order, txids),
                showAwaitingReceipt = isOpenStatus(order.status),
                isProcessing = model.loading,
                onPrimaryAction = ApproveOrderAction(onApproveOrder, order),
                onSecondaryAction = RejectOrderAction(onRejectOrder, order),
                onTertiaryAction = OrderReceiptAction(model, order),
            )
        }
    }
}

/** ACTION and WAITING follow the order's payment state, APPROVED and REJECTED its status tone. */
private fun Order.matches(filter: OrderFilter): Boolean = when (filter) {
    // The when has no else branch, so adding an OrderFilter entry stops compilation until it is
    // handled here. For example, an order whose status tone is SUCCESS counts under APPROVED and
    // ALL, and under ACTION only if needsAdminAction also holds.
    OrderFilter.ACTION -> needsAdminAction()
    OrderFilter.WAITING -> waitingForCustomer()
    OrderFilter.APPROVED -> statusTone(status) == StatusTone.SUCCESS
    OrderFilter.REJECTED -> statusTone(status) == StatusTone.ERROR
    OrderFilter.ALL -> true
    // Subscriptions are listed from their own list.
    OrderFilter.SUBSCRIPTIONS -> false
}

/**
 * Emits one horizontally scrollable row with a chip for every OrderFilter entry, in declaration
 * order. Each chip is labelled with its count, for example "label (3)" when three orders match.
 * Selecting a chip only reports it through onSelect, because the selected filter is held by the
 * caller.
 */
private fun LazyListScope.orderItemsFilters(
    vm: AdminViewModel,
    filter: OrderFilter,
    onSelect: (OrderFilter) -> Unit
) {
    item {
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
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

/**
 * Chooses among three messages, checking the broadest cause first: no orders at all, then a
 * non-blank query, then the chip alone. For example, ten orders, a blank query and the APPROVED
 * chip with nothing approved give the third message.
 */
private fun LazyListScope.orderItemsEmpty(vm: AdminViewModel, query: String) {
    item {
        EmptyState(
            when {
                vm.orders.isEmpty() -> tr("لا توجد طلبات")
                query.isNotBlank() -> tr("لا توجد طلبات تطابق البحث")
                else -> tr("لا توجد طلبات ضمن هذا التصنيف")
            }
        )
    }
}

/**
 * Wraps SectionHeader in its own lazy item so the header scrolls with its section. The count shown
 * is the section's size, not the size of the filtered total.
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
        // weight(1f) gives the title the remaining width and pushes the count pill to the end of
        // the row.
        Text(s, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        // Only a section flagged with warning gets the warning colour. In orderItems that is only
        // the section of orders needing a decision; the other sections use the muted variant.
        CountPill(count.toString(), if (warning) warningColor() else MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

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
    // The country line is left empty when the order has none.
    val subtitle = order.countryName?.takeIf { it.isNotBlank() }.orEmpty()
    // Null when createdAt is blank or cannot be parsed, and in that case the age line below is
    // left out.
    val ageHours = orderAgeHours(order)
    NOCard(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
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
                if (ageHours != null) {
                    // 6 * 24 is 144 hours. An order 150 hours old is shown in the danger colour,
                    // and one 143 hours old in the muted colour.
                    Text(
                        ageText(ageHours),
                        color = if (ageHours >= 6 * 24) dangerColor() else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            StatusChip(status = order.status)
        }
        Text(
            ltr("${formatAmount(order.price)} USDT"),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            "${tr("طريقة الدفع: ")}${orderPaymentLabel(order.paymentMethod)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        if (order.isWalletOrder()) {
            // Paid from the customer's wallet balance — no progress bar.
            Text(
                tr("دُفع من رصيد المحفظة"),
                color = successColor(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Progress through the order's stages.
            OrderProgress(order.stage())
        }
        // others counts the other records that use the same TxID. blocking changes this note from
        // the warning colour to the danger colour, and it also disables approval in ReviewActions
        // below.
        if (conflict.others > 0) {
            // This TxID appears on other records.
            Text(
                trf("تنبيه: رقم المعاملة مستخدم في {0} سجل آخر.", conflict.others),
                color = if (conflict.blocking) dangerColor() else warningColor(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Phone and TxID rows appear only when they are non-blank. The customer and order id rows
        // are always shown, and a null userId shows an empty value.
        val phone = order.phoneNumber.takeIf { !it.isNullOrBlank() }
        if (phone != null) {
            CopyField(label = tr("الرقم المُسنَد"), value = phone)
        }
        CopyField(label = tr("معرّف العميل (ID)"), value = order.userId.orEmpty())
        CopyField(label = tr("معرّف الطلب"), value = order.id)
        val txid = order.transactionRef.takeIf { !it.isNullOrBlank() }
        if (txid != null) {
            CopyField(label = tr("رقم المعاملة"), value = txid)
        }
        order.rejectionReason?.takeIf { it.isNotBlank() }?.let {
            Text(
                trf("سبب الرفض: {0}", it),
                color = dangerColor(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The receipt reminder needs three things: the caller marks the order as open, no receipt
        // has been sent, and the order was not paid from the wallet.
        if (showAwaitingReceipt && !order.hasReceipt() && !order.isWalletOrder()) {
            Text(
                tr("بانتظار إرسال العميل لإثبات الدفع"),
                color = warningColor(),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The decision buttons appear only when the order needs an admin decision, and the view
        // button only when a receipt exists. busy carries the view model's loading flag.
        ReviewActions(
            showDecisions = order.needsAdminAction(),
            showView = order.hasReceipt(),
            busy = isProcessing,
            approveText = tr("موافقة وإسناد رقم"),
            // Disabled when the TxID conflict is blocking.
            approveEnabled = !conflict.blocking,
            onView = onTertiaryAction,
            onApprove = onPrimaryAction,
            onReject = onSecondaryAction,
        )
    }
}

/** How many full hours have passed since the order was placed. */
private fun orderAgeHours(order: Order): Long? {
    // A blank createdAt, or a string that Instant.parse rejects, returns null instead of throwing.
    // A malformed date therefore only hides the age line.
    val created = order.createdAt.takeIf { it.isNotBlank() } ?: return null
    // The return inside getOrElse exits orderAgeHours itself, not just the lambda. Instant.parse
    // accepts only ISO-8601 instants in UTC form.
    val diff = System.currentTimeMillis() - runCatching { Instant.parse(created).toEpochMilli() }.getOrElse { return null }
    // Integer division floors to whole hours, so 90 minutes (5,400,000 ms) gives 1 and 59 minutes
    // gives 0. A createdAt later than the device clock makes diff negative, and the clamp shows
    // that as 0 rather than a negative age.
    return (diff / 3_600_000L).coerceAtLeast(0)
}

/**
 * Shows one subscription for admins, with an action that sends an SMS to its inbox.
 */
@Composable
private fun SubscriptionCard(model: AdminViewModel, subscription: AdminSubscription) {
    NOCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    subscription.serviceName?.takeIf { it.isNotBlank() } ?: tr("اشتراك"),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // email — через emailFor() по userId, с customerEmail из самой записи.
                Text(
                    model.emailFor(subscription.userId, subscription.customerEmail),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            StatusChip(subscription.status)
        }
        // The phone and id rows are each skipped when blank, while the expiry badge is always
        // shown.
        if (subscription.phoneNumber.isNotBlank()) {
            CopyField(tr("الرقم"), subscription.phoneNumber)
        }
        // subscription.id = UUID подписки.
        if (subscription.id.isNotBlank()) {
            CopyField(tr("معرّف الاشتراك (UUID)"), subscription.id)
        }
        ExpiryBadge(subscription.expiryDate)
        subscription.adminNote?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        // Состояние диалога и введённый текст привязаны к id подписки.
        val showSmsDialog = remember(subscription.id) { mutableStateOf(false) }
        val smsRecipient = remember(subscription.id) { mutableStateOf("") }
        val smsText = remember(subscription.id) { mutableStateOf("") }
        // The dialog fields are remembered per subscription id. Reopening the dialog for the same
        // subscription shows the recipient typed last time, and the message too unless a send
        // cleared it.
        OutlinedButton(
            onClick = { showSmsDialog.value = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !model.loading,
            content = ComposableSingletonsAdminOrdersTab.sendSmsButton,
        )

        // The dialog lives inside this card's composition. When the card scrolls out of the lazy
        // list, it is disposed along with its remembered text.
        if (showSmsDialog.value) {
            AlertDialog(
                onDismissRequest = { showSmsDialog.value = false },
                title = ComposableSingletonsAdminOrdersTab.sendSmsTitle,
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = smsRecipient.value,
                            onValueChange = { smsRecipient.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = ComposableSingletonsAdminOrdersTab.senderLabel,
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = smsText.value,
                            onValueChange = { smsText.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = ComposableSingletonsAdminOrdersTab.messageLabel,
                            minLines = 2,
                        )
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = { onSendSubscriptionSms(model, subscription, smsRecipient, smsText, showSmsDialog) },
                        content = ComposableSingletonsAdminOrdersTab.sendNowButton,
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = { showSmsDialog.value = false },
                        content = ComposableSingletonsAdminOrdersTab.sendSmsCancelButton,
                    )
                },
            )
        }
    }
}

// Sends the subscription SMS only when both fields are filled in, then closes the
// SMS dialog and clears the second field.
private fun onSendSubscriptionSms(
    viewModel: AdminViewModel,
    subscription: AdminSubscription,
    smsRecipient: MutableState<String>,
    smsText: MutableState<String>,
    showSmsDialog: MutableState<Boolean>
) {
    // Whitespace-only input does nothing, and the dialog stays open with no message. The untrimmed
    // values go to sendSubscriptionSms. The recipient is kept afterwards, so another message can
    // go to the same recipient.
    if (smsRecipient.value.isNotBlank() && smsText.value.isNotBlank()) {
        viewModel.sendSubscriptionSms(subscription.id, smsRecipient.value, smsText.value)
        showSmsDialog.value = false
        smsText.value = ""
    }
}

// Dialog state is keyed on the order id so it resets when another order is shown.
@Composable
fun ApproveOrderDialog(
    order: Order,
    customerEmail: String,
    txConflict: TxidConflict,
    onDismiss: () -> Unit,
    onConfirm: (phone: String, expiresAt: String) -> Unit
) {
    // All five states are keyed on order.id, so reusing the dialog for another order resets them.
    // The phone field starts with the order's current number, or empty when it has none.
    val approvePhone = remember(order.id) { mutableStateOf(order.phoneNumber ?: "") }
    val approvePhoneError = remember(order.id) { mutableStateOf<String?>(null) }
    val approveOrderDate = remember(order.id) { mutableStateOf("") }
    val approveDateError = remember(order.id) { mutableStateOf<String?>(null) }
    val approveTxidError = remember(order.id) { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsAdminOrdersTab.approveTitle,
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .imePadding(),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(order.serviceName.ifBlank { tr("طلب شراء") }, fontWeight = FontWeight.SemiBold)
                    Text(
                        customerEmail,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "${ltr("${formatAmount(order.price)} USDT")}  •  ${orderPaymentLabel(order.paymentMethod)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                OutlinedTextField(
                    value = approvePhone.value,
                    onValueChange = { approvePhone.value = it; approvePhoneError.value = null },
                    label = ComposableSingletonsAdminOrdersTab.phoneNumberLabel,
                    singleLine = true, isError = approvePhoneError.value != null,
                    supportingText = approvePhoneError.value?.let { { Text(it) } },
                    textStyle = ltrTextStyle(),
                    modifier = Modifier.fillMaxWidth()
                )
                // Editing the date also clears the TxID error. While the conflict stays blocking,
                // the confirm handler sets that error again on the next press.
                OutlinedTextField(
                    value = approveOrderDate.value,
                    onValueChange = { approveOrderDate.value = it; approveDateError.value = null; approveTxidError.value = null },
                    label = ComposableSingletonsAdminOrdersTab.approveExpiryLabel,
                    singleLine = true, isError = approveDateError.value != null,
                    supportingText = approveDateError.value?.let { { Text(it) } },
                    textStyle = ltrTextStyle(),
                    modifier = Modifier.fillMaxWidth()
                )
                // Transaction-id conflict: a blocking message, or a warning when the id
                // is used in other records.
                if (txConflict.blocking) {
                    // Blocking takes precedence: when it is set, the count warning is not shown
                    // even if others is positive.
                    Text(
                        tr("لا يمكن اعتماد هذا الطلب لأن رقم المعاملة معتمد أو مسجّل قبله في عملية أخرى."),
                        color = dangerColor(),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (txConflict.others > 0) {
                    Text(
                        trf("تنبيه: رقم المعاملة مستخدم في {0} سجل آخر. تحقق قبل الاعتماد.", txConflict.others),
                        color = warningColor(),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The !! relies on the null check just above, because the state is read twice in
                // the same composition.
                if (approveTxidError.value != null) {
                    Text(approveTxidError.value!!, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        // Checks run in order: blocking txid conflict, phone, order date.
        confirmButton = {
            TextButton(
                onClick = {
                    val dErr = dateError(approveOrderDate.value, allowBlank = false)
                    when {
                        // dErr is computed first but is used only after the TxID and phone checks
                        // pass, so one press shows at most one error. For example, a blank phone
                        // and a blank date set only the phone error. Phone and date are trimmed
                        // before onConfirm.
                        txConflict.blocking -> approveTxidError.value =
                            tr("رقم المعاملة مستخدم في عملية أسبق أو معتمدة. لا يمكن اعتماد هذا الطلب.")
                        approvePhone.value.isBlank() -> approvePhoneError.value =
                            tr("رقم الهاتف مطلوب")
                        // The order date is mandatory.
                        dErr != null -> approveDateError.value = dErr
                        else -> onConfirm(approvePhone.value.trim(), approveOrderDate.value.trim())
                    }
                },
                content = ComposableSingletonsAdminOrdersTab.confirmApprovalButton,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsAdminOrdersTab.approveCancelButton)
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}

/**
 * Dialog for assigning a subscription. It collects a user, a service, a phone number, an access
 * code and an expiry date, and calls onConfirm only after every check in the confirm handler
 * passes.
 */
@Composable
internal fun AssignSubscriptionDialog(
    users: List<AdminUser>,
    initialUser: AdminUser?,
    services: List<AdminService>,
    onDismiss: () -> Unit,
    onConfirm: (userId: String, serviceId: String, accessId: String, accessCode: String, renewalDate: String) -> Unit,
) {
    // These remember calls have no key, so the state lasts as long as the dialog stays in
    // composition. initialUser is read only on the first composition.
    var selectedUser by remember { mutableStateOf(initialUser) }
    var selectedService by remember { mutableStateOf<AdminService?>(null) }
    var phoneText by remember { mutableStateOf("") }
    // A fresh access code is generated once when the dialog is first shown.
    var pinText by remember { mutableStateOf(newAccessCode()) }
    var dateText by remember { mutableStateOf("") }
    var errorText by remember { mutableStateOf<String?>(null) }
    // dateError holds the message shown under the expiry input. errorText carries all other
    // messages, shown at the bottom of the form.
    var dateError by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsAdminOrdersTab.assignSubscriptionTitle,
        text = {
            Column(
                modifier =
                    Modifier
                        .verticalScroll(rememberScrollState())
                        .imePadding(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Users without an email are listed by their userId.
                PickerField(
                    label = tr("المستخدم"),
                    value = selectedUser,
                    options = users,
                    itemLabel = { it.email ?: it.userId },
                    onSelect = {
                        selectedUser = it
                        errorText = null
                    },
                    placeholder = tr("اختر مستخدماً"),
                    // A user handed in from outside stays fixed
                    enabled = initialUser == null,
                )
                // A service with a name and a country is labelled "name • country — amount USDT".
                // A blank country drops the bullet, leaving "name — amount USDT".
                PickerField(
                    label = tr("الخدمة"),
                    value = selectedService,
                    options = services,
                    itemLabel = { service ->
                        listOf(service.name, service.country)
                            .filter { value -> value.isNotBlank() }
                            .joinToString(" • ") +
                            " — " +
                            formatAmount(service.price) +
                            " USDT"
                    },
                    onSelect = {
                        selectedService = it
                        errorText = null
                    },
                    placeholder = tr("اختر خدمة"),
                )
                OutlinedTextField(
                    value = phoneText,
                    onValueChange = {
                        phoneText = it
                        errorText = null
                    },
                    label = ComposableSingletonsAdminOrdersTab.assignedPhoneLabel,
                    singleLine = true,
                    textStyle = ltrTextStyle(),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The code and expiry are edited inside AccessFields. Each change clears the
                // bottom error, and an expiry change also clears its own field error.
                AccessFields(
                    code = pinText,
                    onCode = {
                        pinText = it
                        errorText = null
                    },
                    expiry = dateText,
                    onExpiry = {
                        dateText = it
                        dateError = null
                        errorText = null
                    },
                    expiryError = dateError,
                )
                errorText?.let { msg ->
                    Text(
                        text = msg,
                        color = dangerColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val error = dateError(dateText, allowBlank = false)
                    when {
                        // Checks run top-down and stop at the first failure, so one press shows
                        // one message. A date problem goes to the expiry field rather than to the
                        // bottom message.
                        selectedUser == null -> {
                            errorText = tr("اختر المستخدم")
                        }
                        selectedService == null -> {
                            errorText = tr("اختر الخدمة")
                        }
                        phoneText.isBlank() -> {
                            errorText = tr("رقم الهاتف مطلوب")
                        }
                        pinText.isBlank() -> {
                            errorText = tr("رمز الوصول مطلوب")
                        }
                        error != null -> {
                            dateError = error
                        }
                        else -> {
                            // The !! are covered by the null checks above. Phone, code and date
                            // are trimmed, and because the code check uses isBlank, a
                            // whitespace-only code never reaches this call.
                            onConfirm(
                                selectedUser!!.userId,
                                selectedService!!.id,
                                phoneText.trim(),
                                pinText.trim(),
                                dateText.trim(),
                            )
                        }
                    }
                },
                content = ComposableSingletonsAdminOrdersTab.assignButton,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsAdminOrdersTab.assignCancelButton)
        },
    )
}
