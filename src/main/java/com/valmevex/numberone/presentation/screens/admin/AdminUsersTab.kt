/*
 * Renders the admin users tab: a searchable list of user cards plus three dialogs, one to adjust a
 * balance, one to view a user's subscriptions and orders, and one to reset a subscription's
 * access. userItems reads users, subscriptions and the loading flag from AdminViewModel and passes
 * the tapped user back through onAdjust or onDetails, so the caller decides which dialog to show.
 * Each dialog keeps only its own form state and returns its result through callbacks. None of them
 * calls the view model directly. Validation runs only when the confirm button is pressed, and any
 * edit clears the shown error.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.ExpiryBadge
import com.valmevex.numberone.core.components.InitialAvatar
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.StatusChip
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.domain.model.AdminSubscription
import com.valmevex.numberone.domain.model.AdminUser
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel
import java.util.UUID
import kotlin.math.abs

/**
 * Adds rows to the caller's lazy list rather than building its own. The caller owns the query text
 * and updates it through onQuery.
 */
internal fun LazyListScope.userItems(
    vm: AdminViewModel, query: String, onQuery: (String) -> Unit,
    onAdjust: (AdminUser) -> Unit, onDetails: (AdminUser) -> Unit
) {
    // The search field is always the first item, so it stays visible even when no users match.
    item {
        OutlinedTextField(
            value = query,
            onValueChange = onQuery,
            label = { Text(tr("بحث بالإيميل أو الـ ID")) },
            placeholder = { Text(tr("مثل: name@gmail.com أو البصمة…")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
    val q = query.trim().lowercase()
    // A substring match on email or userId. A null email is treated as empty, so such a user can
    // only be found by id.
    val shown = if (q.isEmpty()) vm.users else vm.users.filter {
        it.email.orEmpty().lowercase().contains(q) || it.userId.lowercase().contains(q)
    }
    // The empty state is hidden while loading so a fetch in progress does not flash a "no users"
    // message. The message also tells apart an empty user list from a search with no matches.
    if (shown.isEmpty() && !vm.loading) {
        item { EmptyState(if (vm.users.isEmpty()) tr("لا يوجد مستخدمون") else tr("لا توجد نتائج مطابقة")) }
    }
    // Rows are keyed by userId so each card keeps its identity when the filter changes. Compose
    // lazy lists require unique keys, so userId must be unique within vm.users.
    items(shown.size, key = { "user-${shown[it].userId}" }) { index ->
        val user = shown[index]
        // Scans all subscriptions for this user on each composition of the row. For example, a
        // user with 3 matching subscriptions shows "(3)" on the details button.
        val userSubscriptions = vm.subscriptions.count { it.userId == user.userId }
        // While the view model is loading, both buttons on every card are disabled.
        UserCard(
            user = user,
            subscriptionCount = userSubscriptions,
            enabled = !vm.loading,
            onAdjust = { onAdjust(user) },
            onDetails = { onDetails(user) }
        )
    }
}

/**
 * A stateless card; every action goes out through the two callbacks.
 */
@Composable
private fun UserCard(
    user: AdminUser,
    subscriptionCount: Int,
    enabled: Boolean,
    onAdjust: () -> Unit,
    onDetails: () -> Unit
) {
    NOCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            InitialAvatar(user.email, size = 44.dp)
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Falls back to userId only when email is null. An empty email string is still
                // shown as is.
                Text(
                    user.email ?: user.userId,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall
                )
                // The role badge appears only when a role is present. Its label and colour follow
                // isAdmin.
                if (user.role != null) {
                    CountPill(
                        text = if (user.isAdmin) "Admin" else "User",
                        color = if (user.isAdmin) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
        // Shows the full userId in a copyable field, since the title may be showing the email
        // instead.
        CopyField(tr("معرّف العميل (ID)"), user.userId)
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                tr("الرصيد"),
                Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Balance and currency are combined into one string for display.
            Text(
                ltr("${formatAmount(user.balance)} ${user.currency}"),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleMedium
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons use weight 1f, so they split the row width equally.
            OutlinedButton(onAdjust, Modifier.weight(1f), enabled = enabled) {
                Text(tr("تعديل الرصيد"))
            }
            OutlinedButton(onDetails, Modifier.weight(1f), enabled = enabled) {
                Text(trf(
                    "الأرقام ({0})",
                    subscriptionCount
                ))
            }
        }
    }
}

/**
 * The dialog does not close itself on success. The caller must dismiss it after handling
 * onConfirm.
 */
@Composable
internal fun AdjustBalanceDialog(
    user: AdminUser,
    onDismiss: () -> Unit,
    onConfirm: (delta: Double, reason: String, idempotencyKey: String) -> Unit
) {
    // Created once per userId while the dialog stays in composition, so repeated confirm taps send
    // the same key. Opening the dialog for another user, or reopening it after it left
    // composition, creates a fresh key.
    val idempotencyKey = remember(user.userId) { UUID.randomUUID().toString() }
    // All form state is keyed by userId, so switching to a different user resets the fields and
    // the error.
    var isAdd by remember(user.userId) { mutableStateOf(true) }
    var amountText by remember(user.userId) { mutableStateOf("") }
    var reason by remember(user.userId) { mutableStateOf("") }
    var error by remember(user.userId) { mutableStateOf<String?>(null) }
    val parsedAmount = amountText.trim().toDoubleOrNull()
    // The chips set the sign. For example, "12.5" with deduct selected gives a delta of -12.5.
    val delta = parsedAmount?.let { if (isAdd) it else -it }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("تعديل رصيد المستخدم")) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .imePadding()
            ) {
                Text(
                    user.email ?: user.userId,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    tr("الرصيد الحالي: ") +
                        ltr("${formatAmount(user.balance)} ${user.currency}"),
                    style = MaterialTheme.typography.bodyMedium
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The two chips act as a pair of radio buttons. Either one clears any previous
                    // error.
                    FilterChip(
                        selected = isAdd,
                        onClick = { isAdd = true; error = null },
                        label = { Text(tr("إضافة")) }
                    )
                    FilterChip(
                        selected = !isAdd,
                        onClick = { isAdd = false; error = null },
                        label = { Text(tr("خصم")) }
                    )
                }
                // The decimal keyboard is only a hint; the text is still parsed and checked on
                // confirm.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it; error = null },
                    label = { Text(tr("المبلغ (USDT)")) },
                    textStyle = ltrTextStyle(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The audit note is required; a blank note blocks confirmation.
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it; error = null },
                    label = ComposableSingletonsAdminUsersTab.auditNoteLabel,
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth()
                )
                // The preview uses the same validity test as the first confirm rule, so it appears
                // only for an amount that could pass. For example, a balance of 10 with 15
                // deducted shows -5 in the danger colour, and confirm then refuses it.
                if (delta != null && delta.isFinite() && delta != 0.0) {
                    val newBalance = user.balance + delta
                    Text(
                        tr("الرصيد بعد التعديل: ") +
                            ltr("${formatAmount(newBalance)} ${user.currency}"),
                        color = if (newBalance < 0.0) dangerColor() else successColor(),
                        fontWeight = FontWeight.SemiBold
                    )
                }
                error?.let {
                    Text(
                        it,
                        color = dangerColor(),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                when {
                    // Rules are checked in order and only the first failure is shown. For example,
                    // an amount of 0 with an empty note reports the amount error, not the missing
                    // note.
                    delta == null || !delta.isFinite() || delta == 0.0 -> error =
                        tr("أدخل مبلغاً صحيحاً أكبر من صفر")
                    // Caps the change at 1,000,000 in either direction; exactly 1,000,000 is
                    // allowed.
                    abs(delta) > 1_000_000.0 -> error =
                        tr("المبلغ كبير جداً")
                    // A result of exactly 0.0 is allowed; only a negative balance is refused.
                    user.balance + delta < 0.0 -> error =
                        tr("لا يمكن أن يصبح الرصيد سالباً")
                    // A note made only of whitespace is rejected. A valid note is trimmed before
                    // it is sent along with the delta and the stable key.
                    reason.isBlank() -> error =
                        tr("اكتب ملاحظة التدقيق")
                    else -> onConfirm(delta, reason.trim(), idempotencyKey)
                }
            }) { Text(tr("تأكيد")) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(tr("إلغاء")) }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}

/**
 * Read only apart from two actions handed back to the caller: managing one subscription's access
 * and assigning a new number.
 */
@Composable
internal fun UserDetailsDialog(
    user: AdminUser,
    subscriptions: List<AdminSubscription>,
    orders: List<Order>,
    onDismiss: () -> Unit,
    onManageAccess: (AdminSubscription) -> Unit,
    onAssign: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(user.email ?: user.userId, fontWeight = FontWeight.Bold, maxLines = 1) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .imePadding()
            ) {
                // The header counts every subscription passed in.
                Text(
                    trf(
                        "الأرقام والاشتراكات ({0})",
                        subscriptions.size
                    ),
                    fontWeight = FontWeight.Bold
                )
                if (subscriptions.isEmpty()) {
                    Text(
                        tr("لا توجد اشتراكات لهذا المستخدم"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Each subscription gets its own block, followed by a divider, including after the
                // last one.
                subscriptions.forEach { subscription ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A null or blank service name falls back to the generic label.
                            val serviceName = subscription.serviceName?.ifBlank { null }
                                ?: tr("اشتراك")
                            Text(
                                "$serviceName • ${ltr(subscription.phoneNumber)}",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold
                            )
                            StatusChip(subscription.status)
                        }
                        ExpiryBadge(subscription.expiryDate)
                        TextButton(onClick = { onManageAccess(subscription) }) {
                            Text(tr("إدارة الدخول"))
                        }
                    }
                    HorizontalDivider()
                }
                TextButton(onClick = onAssign) {
                    Text(tr("إضافة رقم"))
                }
                // The header shows the full order count even though at most eight rows are listed.
                // For example, 12 orders shows "(12)" with 8 rows.
                Text(
                    trf(
                        "آخر الطلبات ({0})",
                        orders.size
                    ),
                    fontWeight = FontWeight.Bold
                )
                if (orders.isEmpty()) {
                    Text(
                        tr("لا توجد طلبات"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Takes the first eight in the order given, so which orders appear depends on how
                // the caller sorts the list.
                orders.take(8).forEach { order ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val serviceName = order.serviceName.ifBlank {
                            tr("طلب")
                        }
                        Text(
                            "$serviceName • ${ltr("${formatAmount(order.price)} USDT")}",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodySmall
                        )
                        StatusChip(order.status)
                    }
                }
            }
        },
        confirmButton = { TextButton(onDismiss) { Text(tr("إغلاق")) } },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}

/**
 * Form state is keyed by sub.id, so opening the dialog for another subscription starts with empty
 * fields. As with the balance dialog, the caller must dismiss it after onConfirm.
 */
@Composable
internal fun ResetAccessDialog(
    sub: AdminSubscription,
    onDismiss: () -> Unit,
    onConfirm: (newCode: String, expiry: String) -> Unit
) {
    var code by remember(sub.id) { mutableStateOf("") }
    var expiry by remember(sub.id) { mutableStateOf("") }
    var error by remember(sub.id) { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("إعادة ضبط الدخول")) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .imePadding()
            ) {
                // Only a null name falls back here; a blank name is shown as is.
                val serviceName = sub.serviceName ?: tr("اشتراك")
                Text("$serviceName • ${ltr(sub.phoneNumber)}", fontWeight = FontWeight.SemiBold)
                // The hint says an empty field keeps the current value, which fits onConfirm
                // receiving trimmed, possibly empty, strings.
                Text(
                    tr(
                        "اترك الحقل فارغاً للإبقاء على القيمة الحالية. رمز الوصول الجديد يُبطل الرمز القديم فوراً."
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Editing either field clears the error, and the current error is passed in so the
                // fields can show it.
                AccessFields(
                    code,
                    { code = it; error = null },
                    expiry,
                    { expiry = it; error = null },
                    error,
                    tr("رمز وصول جديد (اختياري)")
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val dateError = dateError(expiry, true)
                when {
                    // At least one of the two fields must be filled before the date check matters.
                    code.isBlank() && expiry.isBlank() -> error =
                        tr("أدخل رمزاً جديداً أو تاريخ انتهاء")
                    // Any non-null message from dateError blocks saving and is shown as the error.
                    dateError != null -> error = dateError
                    else -> onConfirm(code.trim(), expiry.trim())
                }
            }) { Text(tr("حفظ")) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(tr("إلغاء")) }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
