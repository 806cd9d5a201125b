/*
 * Shared helpers and Compose pieces for the admin screens. Plain functions build random access
 * codes, turn raw values into display labels and check dates. Composables render KPI cards, count
 * pills, review buttons, a reason dialog, access-code and expiry fields, and a searchable picker.
 * None of them shares state: each keeps only local remembered state and reports results through
 * callbacks, so callers own the real values. AccessFields is meant to pair with dateError: the
 * caller passes in the message dateError returns for the current expiry, and the chips write ISO
 * dates that dateError accepts.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.IconBadge
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.ToneButton
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.localization.tr

import java.security.SecureRandom
import java.time.LocalDate

// Shared admin UI primitives.

/** 16 characters from an alphabet without look-alike symbols (I, O, 0, 1). */
fun newAccessCode(): String {
    // A cryptographic generator picks each index, and a new instance is made on every call. The
    // alphabet has 32 symbols (24 letters and 8 digits), so each of the 16 characters carries 5
    // bits, which gives 80 bits per code.
    val r = SecureRandom()
    val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    // nextInt(length) returns 0 to 31, so every index is in range and each symbol is equally
    // likely.
    return (1..16).map { alphabet[r.nextInt(alphabet.length)] }.joinToString("")
}

/**
 * Matching is exact and case-sensitive, so any other value, including a lowercase variant, gets
 * the generic label.
 */
fun shamLabel(method: String) = when (method) {
    "SHAM_CASH_SYP" -> tr("شام كاش • ليرة سورية")
    "SHAM_CASH_USD" -> tr("شام كاش • دولار")
    else -> tr("شام كاش")
}

/**
 * Below 24 the count stays in hours; otherwise it is whole days by integer division, so 47 hours
 * shows as 1 day and 48 as 2. Negative values take the hours branch.
 */
fun ageText(hours: Long): String =
    if (hours < 24) trf("منذ {0} ساعة", hours)
    else trf("منذ {0} يوم", hours / 24)

/** Arabic duration labels. */
fun durationLabel(days: Int): String = when (days) {
    // The preset durations have fixed labels, and 365 gets its own label instead of a day count;
    // any other value, such as 45, is formatted from the number.
    7 -> tr("7 أيام")
    30 -> tr("30 يوماً")
    60 -> tr("60 يوماً")
    90 -> tr("90 يوماً")
    180 -> tr("180 يوماً")
    365 -> tr("سنة")
    else -> trf("{0} يوماً", days)
}

/**
 * Trimming and lowercasing apply only to the match. Whitespace-only input gives a dash, and
 * "wallet" in any case gets a fixed label. Anything else keeps its original text with underscores
 * turned into spaces, so "SHAM_CASH_USD" becomes "SHAM CASH USD".
 */
fun orderPaymentLabel(method: String): String = when (method.trim().lowercase()) {
    "wallet" -> tr("رصيد المحفظة")
    "" -> "—"
    else -> method.replace('_', ' ')
}

/**
 * Copies the current text style with left-to-right direction, so codes and dates keep their
 * character order even inside a right-to-left layout.
 */
@Composable
fun ltrTextStyle() = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)

@Composable
fun KpiCard(modifier: Modifier, label: String, value: String, icon: ImageVector) {
    NOCard(modifier) {
        IconBadge(icon, size = 38.dp)
        // The value is held to one line, while the label under it may wrap.
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, maxLines = 1)
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
fun CountPill(text: String, color: Color) {
    // One color drives both the fill, at 16% alpha, and the text, at full strength; a 50 percent
    // corner radius gives fully rounded ends.
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.16f), contentColor = color) {
        Text(
            text,
            Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Shows an optional full-width view button above an optional approve/reject row; with both flags
 * false it emits an empty column. busy disables every button, while approveEnabled gates only
 * approve, so reject stays usable when approval is blocked.
 */
@Composable
fun ReviewActions(
    showDecisions: Boolean,
    showView: Boolean,
    busy: Boolean,
    approveText: String,
    approveEnabled: Boolean = true,
    onView: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (showView) {
            OutlinedButton(onView, Modifier.fillMaxWidth(), enabled = !busy, shape = RoundedCornerShape(14.dp)) {
                Icon(Icons.Rounded.Visibility, null, Modifier.padding(end = 6.dp))
                Text(
                    tr("عرض"),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        if (showDecisions) {
            // Both decision buttons take weight 1f, so they split the row width equally at a fixed
            // 48 dp height.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ToneButton(
                    approveText,
                    successColor(),
                    onApprove,
                    Modifier.weight(1f).height(48.dp),
                    enabled = !busy && approveEnabled
                )
                ToneButton(
                    tr("رفض"),
                    dangerColor(),
                    onReject,
                    Modifier.weight(1f).height(48.dp),
                    enabled = !busy
                )
            }
        }
    }
}

/**
 * Confirm only sets the error flag when the text is blank or whitespace; otherwise it passes the
 * trimmed reason on. The dialog never hides itself, so the caller must drop it from composition in
 * onConfirm or onDismiss. Because the text and flag are remembered, they reset when the dialog
 * leaves composition and comes back.
 */
@Composable
fun ReasonDialog(title: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var reason by remember { mutableStateOf("") }
    var showError by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    if (reason.isBlank()) showError = true else onConfirm(reason.trim())
                }
            ) { Text(tr("تأكيد")) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(tr("إلغاء")) }
        },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    tr("سيظهر السبب للعميل، اكتبه بوضوح."),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Any edit clears the error, so the message shows only until the user types again
                // after a rejected confirm.
                OutlinedTextField(
                    value = reason,
                    onValueChange = {
                        reason = it
                        showError = false
                    },
                    label = { Text(tr("سبب الرفض")) },
                    supportingText = { if (showError) Text(tr("سبب الرفض مطلوب")) },
                    isError = showError,
                    minLines = 2
                )
            }
        }
    )
}

/**
 * Both fields are controlled by the caller: code and expiry change only through onCode and
 * onExpiry, and the refresh button sends a fresh newAccessCode through onCode.
 */
@Composable
fun AccessFields(
    code: String,
    onCode: (String) -> Unit,
    expiry: String,
    onExpiry: (String) -> Unit,
    expiryError: String?,
    codeLabel: String = tr("رمز الوصول (16 خانة)"),
    expiryOptions: List<Int> = listOf(30, 90, 365)
) {
    val ltr = ltrTextStyle()
    OutlinedTextField(
        value = code,
        onValueChange = onCode,
        textStyle = ltr,
        label = { Text(codeLabel) },
        trailingIcon = {
            TextButton({ onCode(newAccessCode()) }) {
                Icon(Icons.Rounded.Refresh, null)
                Spacer(Modifier.width(4.dp))
                Text(tr("توليد"))
            }
        },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
    OutlinedTextField(
        value = expiry,
        onValueChange = onExpiry,
        textStyle = ltr,
        label = { Text(tr("تاريخ الانتهاء (YYYY-MM-DD)")) },
        supportingText = { expiryError?.let { Text(it) } },
        isError = expiryError != null,
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each option becomes a chip whose value is today plus d days in ISO form, recomputed from
        // the system clock on every recomposition. A chip shows as selected when the trimmed
        // expiry equals that string exactly, so a matching date typed by hand also lights it.
        expiryOptions.forEach { d ->
            val v = LocalDate.now().plusDays(d.toLong()).toString()
            FilterChip(
                selected = expiry.trim() == v,
                onClick = { onExpiry(v) },
                label = { Text(durationLabel(d)) }
            )
        }
    }
}

/**
 * Returns null when the value is valid, or else a message. Blank input is an error only when
 * allowBlank is false. Otherwise LocalDate.parse demands strict ISO year-month-day, so
 * single-digit months or a day past the month's end fall into the catch.
 */
fun dateError(value: String, allowBlank: Boolean): String? {
    val v = value.trim()
    if (v.isEmpty()) return if (allowBlank) null else tr("تاريخ الانتهاء مطلوب")
    return try {
        LocalDate.parse(v)
        null
    } catch (_: Throwable) {
        tr("صيغة التاريخ غير صحيحة، مثال: 2026-12-31")
    }
}

/**
 * Read-only field that opens a dialog with a search box for picking one of
 * the options.
 */
@Composable
fun <T> PickerField(
    label: String,
    value: T?,
    options: List<T>,
    itemLabel: (T) -> String,
    onSelect: (T) -> Unit,
    placeholder: String = tr("اختر…"),
    enabled: Boolean = true
) {
    var open by remember { mutableStateOf(false) }
    // The overlay uses matchParentSize to cover exactly the field's area, and its clickable
    // follows enabled, so a disabled picker never opens.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        OutlinedTextField(
            value = value?.let(itemLabel).orEmpty(),
            onValueChange = {},
            enabled = enabled,
            readOnly = true,
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            trailingIcon = { Icon(Icons.Rounded.ArrowDropDown, null) },
            modifier = Modifier.fillMaxWidth()
        )
        // Transparent layer over the field takes the tap and opens the picker.
        Box(
            Modifier
                .matchParentSize()
                .clickable(enabled = enabled) { open = true }
        )
    }
    // The dialog exists only while open is true, and closing it in any way sets open back to
    // false.
    if (open) {
        // query is remembered inside the if block, so it starts empty every time the dialog opens.
        var query by remember { mutableStateOf("") }
        // Recomputed only when query or options change. Matching is a case-insensitive substring
        // test on itemLabel, and a blank or whitespace-only query shows every option.
        val filtered = remember(query, options) {
            val q = query.trim().lowercase()
            if (q.isEmpty()) options else options.filter { itemLabel(it).lowercase().contains(q) }
        }
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton({ open = false }) { Text(tr("إغلاق")) } },
            title = { Text(label, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        query,
                        { query = it },
                        Modifier.fillMaxWidth(),
                        placeholder = { Text(tr("ابحث…")) },
                        leadingIcon = { Icon(Icons.Rounded.Search, null) },
                        singleLine = true
                    )
                    // Matches go into a lazy list capped at 320 dp, so long option lists scroll
                    // inside the dialog.
                    if (filtered.isEmpty()) Text(tr("لا توجد نتائج"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    else LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                        items(filtered) { item ->
                            Text(
                                itemLabel(item),
                                Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // A tap reports the item and closes the dialog in one
                                        // step; the close button dismisses without selecting
                                        // anything.
                                        onSelect(item)
                                        open = false
                                    }
                                    .padding(vertical = 10.dp)
                            )
                        }
                    }
                }
            }
        )
    }
}
