package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.warningColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.domain.model.Order

import java.time.LocalDate

// Dialog for approving an order: order summary, transaction-id conflict notice,
// service reference and end date fields, and the duration preset chips.
@Composable
private fun ApproveOrderDialog(
    order: Order,
    onDismiss: () -> Unit,
    onConfirm: (adminRef: String, endDate: String, duration: Int) -> Unit,
) {
    // A blocking conflict disables the approve button below. Other matching records only produce a
    // warning.
    val conflict = rememberTxidConflict(order.txid, order.id)
    val subtitle = order.applePayEmail
    var adminRefText by remember { mutableStateOf("") }
    // Default duration 30 days, pre-filled end date.
    var endDate by remember { mutableStateOf(LocalDate.now().plusDays(30).toString()) }
    // Set by the approve button's checks and cleared as soon as the reference field is edited.
    var serviceRefError by remember { mutableStateOf<String?>(null) }
    // Set by the approve button's date checks and cleared by typing in the date field or tapping a
    // preset.
    var endDateError by remember { mutableStateOf<String?>(null) }
    // Error shown below the presets; cleared by any edit.
    var formError by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("اعتماد الاشتراك")) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .imePadding(),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // A blank service name falls back to a generic purchase-order label.
                    Text(order.serviceName.ifBlank { tr("طلب شراء") }, fontWeight = FontWeight.SemiBold)
                    Text(
                        subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "${"${formatAmount(order.price)} USDT".ltr()}  •  ${orderPaymentLabel(order.paymentMethod)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Transaction-id conflict: a blocking message, or a warning when the id
                // is used in other records.
                if (conflict.blocking) {
                    Text(
                        tr("لا يمكن اعتماد هذا الطلب لأن رقم المعاملة معتمد أو مسجّل قبله في عملية أخرى."),
                        color = dangerColor(),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (conflict.others > 0) {
                    Text(
                        trf("تنبيه: رقم المعاملة مستخدم في {0} سجل آخر. تحقق قبل الاعتماد.", conflict.others),
                        color = warningColor(),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // 1) Service reference — free text the admin types.
                OutlinedTextField(
                    value = adminRefText,
                    onValueChange = { adminRefText = it; serviceRefError = null; formError = null },
                    label = { Text("مرجع الخدمة") },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = ltrTextStyle(),
                    isError = serviceRefError != null,
                    singleLine = true,
                    supportingText = { if (serviceRefError != null) Text(serviceRefError!!) },
                )

                // 2) End date — typed (LTR) or set by the presets below.
                OutlinedTextField(
                    value = endDate,
                    onValueChange = { endDate = it; endDateError = null; formError = null },
                    label = { Text("تاريخ الانتهاء") },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = ltrTextStyle(),
                    isError = endDateError != null,
                    singleLine = true,
                    supportingText = { if (endDateError != null) Text(endDateError!!) },
                )

                // Duration presets: each chip sets the end date to today + N days and is
                // selected while the field holds that date.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                ) {
                    // One chip per entry in APPROVAL_DURATION_DAYS, in list order. Tapping a chip
                    // overwrites any typed date.
                    for (days in APPROVAL_DURATION_DAYS) {
                        // Presets are recomputed from today on every recomposition, so if the
                        // dialog stays open past midnight the chips shift to the new day. The
                        // typed text is trimmed before comparing, so surrounding spaces still
                        // match a preset.
                        val presetEnd = LocalDate.now().plusDays(days.toLong()).toString()
                        val selected = endDate.trim() == presetEnd
                        FilterChip(
                            selected = selected,
                            onClick = {
                                endDate = presetEnd
                                endDateError = null
                                formError = null
                            },
                            label = { Text(durationLabel(days)) },
                        )
                    }
                }

                if (formError != null) {
                    Text(
                        formError!!,
                        color = dangerColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                Text(
                    tr("سيتم اعتماد الاشتراك وإرجاع معرّف UUID للرقم مباشرة دون رمز وصول."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        confirmButton = {
            // Approve needs the service reference and a full-length end date.
            val validDate = endDate.length == 10
            val enabled = !conflict.blocking &&
                adminRefText.trim().isNotEmpty() &&
                validDate && endDateError == null
            TextButton(
                enabled = enabled,
                onClick = {
                    val sr = adminRefText.trim()

                    var ok = true
                    if (sr.isEmpty()) { serviceRefError = "أدخل مرجع الخدمة."; ok = false }

                    val typed = endDate.trim()
                    if (typed.isEmpty()) { endDateError = "أدخل تاريخ الانتهاء أو اختر مدة."; ok = false }
                    val k = when {
                        // ISO dates (yyyy-MM-dd) are exactly 10 characters, so any other length is
                        // rejected before parsing. LocalDate.parse throws on an impossible date
                        // such as 2023-02-30, and runCatching turns that into null. Otherwise k is
                        // the day count from today, so an end date 90 days ahead gives 90.
                        typed.length != 10 -> null
                        else -> runCatching { LocalDate.parse(typed).toEpochDay() - LocalDate.now().toEpochDay() }.getOrNull()
                    }
                    if (ok) {
                        // Date checks run only when the reference and date are non-empty, so a bad
                        // date shows its own error only once the other fields are filled.
                        when {
                            k == null -> { endDateError = "أدخل تاريخاً صحيحاً."; ok = false }
                            // Today itself gives k = 0 and is accepted. Only past dates are
                            // refused.
                            k < 0 -> { endDateError = "يجب أن يكون التاريخ اليوم أو بعد اليوم."; ok = false }
                            else -> endDateError = null
                        }
                    }
                    if (ok) onConfirm(sr, typed, (k ?: 30).toInt())
                },
            ) { Text(tr("إدخال")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("إلغاء")) } },
    )
}

/**
 * Preset durations in days. The default end date of today + 30 matches the 30 chip, so that chip
 * starts selected.
 */
private val APPROVAL_DURATION_DAYS = listOf(7, 30, 60, 90, 180, 365)
