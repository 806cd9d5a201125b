/*
 * Renders the checkout card for one service and reports the buyer's choice through two callbacks.
 * From the options the user picks and the monthly or yearly tier, it computes one total. That
 * total drives the price pill, the affordability check, the promo preview and the confirmation
 * dialog. A wallet purchase must pass through the confirmation dialog before `onWalletPurchase`
 * runs, while manual payment calls `onManualPayment` straight away. Both callbacks receive the
 * selected option's id and the charged number of months. `ServiceBrandBadge` and `ConfirmRow` are
 * small private helpers that draw the badge and the dialog rows.
 */
package com.valmevex.numberone.presentation.screens.purchase

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.util.flagEmoji
import com.valmevex.numberone.core.util.serviceDurationLabel
import com.valmevex.numberone.domain.model.PromoValidationResult
import com.valmevex.numberone.domain.model.Service
import kotlinx.coroutines.launch

@Composable
fun CheckoutScreen(
    service: Service,
    inStock: Boolean,
    onWalletPurchase: (String, Int) -> Unit,
    onManualPayment: (String, Int) -> Unit,
    walletBalance: Double? = null,
    // Optional top-up action, offered when the wallet balance doesn't cover the total.
    onConfirm: (() -> Unit)? = null
) {
    // A service with no sub-options is treated as its own single option, so `options` is never
    // empty and the later `options.first()` calls cannot throw.
    val options = service.options.ifEmpty { listOf(service) }
    // Keyed on the service id and the option list, so the default selection is recomputed when
    // either changes. Otherwise the user's pick survives recomposition.
    var selectedId by remember(service.id, options) {
        // The default is the first option with a positive stock count. If none has stock, it falls
        // back to the first option, so an out-of-stock service still shows something selected.
        mutableStateOf((options.firstOrNull { (it.availableCount ?: 0) > 0 } ?: options.first()).id)
    }
    // If `selectedId` no longer matches any option, the first option is shown instead of failing.
    val selected = options.firstOrNull { it.id == selectedId } ?: options.first()
    // A null stock count is read as zero, so options with unknown stock are treated as out of
    // stock.
    val availableCount = selected.availableCount ?: 0
    val isOutOfStock = availableCount <= 0
    val stockColor = if (!isOutOfStock) successColor() else dangerColor()
    // Keyed only on the service id, so switching between options of the same service keeps the
    // chosen tier. Opening a different service resets it to one month.
    var selectedMonths by remember(service.id) { mutableStateOf(1) }
    // The charged months follow the highlighted tier. The price shown, the duration fallback and
    // both callbacks all use this value.
    val effectiveMonths = selectedMonths
    val baseTotal = selected.price * effectiveMonths
    val yearlyFactor = 0.75
    // Twelve or more months get the 0.75 factor, rounded to cents. Example: price 1.99 gives a
    // base of 23.88, times 0.75 is 17.91. Price 0.333 gives 3.996, times 0.75 is 2.997, which
    // rounds to 3.0.
    val total = if (effectiveMonths >= 12) {
        val annual = baseTotal * yearlyFactor
        kotlin.math.round(annual * 100.0) / 100.0
    } else {
        baseTotal
    }
    val priceLabel = formatAmount(total)
    // An unknown balance (null) counts as affordable, so the wallet button is then limited only by
    // stock.
    val canAfford = walletBalance == null || walletBalance >= total
    // Both the caller's `inStock` flag and the selected option's own count must allow the sale.
    val canPurchase = inStock && !isOutOfStock && canAfford
    // Manual payment ignores the balance, so it stays available when the wallet cannot cover the
    // total.
    val canManualPayment = inStock && !isOutOfStock
    // Not keyed, so an open dialog stays open even if the service passed in changes.
    var confirmOpen by remember { mutableStateOf(false) }

    NOCard {
        // Brand badge + meta
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge is derived from the service name alone, not from the selected option.
            ServiceBrandBadge(serviceName = service.name)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = service.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // A null flag switches the row below to a generic globe icon.
                val flag = flagEmoji(service.countryCode)
                // A label derived from the service name wins. Only when it is null does the
                // duration follow the selected tier.
                val duration = serviceDurationLabel(service.name) ?: tr(
                    if (effectiveMonths >= 12) "اشتراك سنوي • 365 يوم"
                    else "اشتراك شهري • 30 يوم"
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (flag != null) {
                        Text(flag, fontSize = 18.sp)
                    } else {
                        Icon(
                            imageVector = Icons.Filled.Language,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The trimmed country text is compared exactly. For example " +1 " and "1"
                    // show the fixed US label, while "+1 US" shows the raw country text.
                    val isUsa = listOf("1+", "+1", "1").contains(service.country.trim())
                    Text(
                        text = if (isUsa) "🇺🇸 ${tr("الولايات المتحدة (+1)")}" else service.country,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Text(
                    text = tr("رقم خاص مخصص لك • يدعم فيسبوك، واتساب، وتيليجرام"),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.9f)
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.16f)
                    ) {
                        Text(
                            text = duration,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            // Price pill
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
            ) {
                // The pill shows the discounted total for the chosen tier, wrapped with `ltr` so
                // the number keeps its left-to-right order inside right-to-left text.
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = ltr(priceLabel),
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Black
                    )
                    Text(
                        text = "USDT",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        Text(
            tr("اختر مدة الاشتراك:"),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Exactly two tiers are offered: 1 month and 12 months.
            val tierOptions = listOf(
                1 to tr("اشتراك شهري"),
                12 to tr("اشتراك سنوي")
            )
            // Tapping a card updates selectedMonths, and the charged months with it.
            tierOptions.forEach { (months, title) ->
                val unitTotal = if (months >= 12) {
                    val annual = selected.price * months * yearlyFactor
                    kotlin.math.round(annual * 100.0) / 100.0
                } else {
                    selected.price * months
                }
                val tierPrice = formatAmount(unitTotal)
                val isSelected = selectedMonths == months
                // Tapping a card changes `selectedMonths`. That recomposes the whole screen, which
                // updates the total, the duration fallback and the affordability check.
                Surface(
                    onClick = { selectedMonths = months },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                    color = if (isSelected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
                    },
                    border = BorderStroke(
                        width = if (isSelected) 1.5.dp else 1.dp,
                        color = if (isSelected) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
                        }
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Bold,
                            color = if (isSelected) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            }
                        )
                        Text(
                            text = ltr("$tierPrice USDT"),
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Black
                        )
                        // Only the yearly card gets the savings badge. Its text is fixed and not
                        // passed through `tr`.
                        if (months >= 12) {
                            Surface(
                                shape = RoundedCornerShape(50),
                                color = MaterialTheme.colorScheme.primary
                            ) {
                                Text(
                                    text = "وفر 25%",
                                    modifier = Modifier.padding(horizontal = 6.dp),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        } else {
                            Text(
                                text = tr("30 يوم"),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }

        // Status — green (in stock) / red (out of stock)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Icon, tint and text all follow the selected option's stock, not the caller's
            // `inStock` flag.
            Icon(
                imageVector = if (!isOutOfStock) Icons.Filled.CheckCircle else Icons.Filled.Cancel,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = stockColor
            )
            // When in stock, the count from `availableCount` is inserted into the localized
            // template.
            Text(
                text = if (!isOutOfStock) trf("متوفر الآن • {0}", availableCount) else tr("نفدت الكمية حالياً"),
                style = MaterialTheme.typography.bodySmall,
                color = stockColor,
                fontWeight = FontWeight.SemiBold
            )
        }

        // All promo state is keyed on the service id, so opening another service clears the code,
        // the result and the error. Changing only the tier or option does not clear them.
        var promoOpen by remember(service.id) { mutableStateOf(false) }
        // These are kept as `MutableState` holders, and separately unwrapped into delegated vars
        // below. The holders themselves can then be handed to `checkPromoCode`, while the
        // composable reads and writes the same values through the vars.
        val promoCodeState = remember(service.id) { mutableStateOf("") }
        val validatingPromoState = remember(service.id) { mutableStateOf(false) }
        val promoResultState = remember(service.id) { mutableStateOf<PromoValidationResult?>(null) }
        val promoErrorState = remember(service.id) { mutableStateOf<String?>(null) }
        var promoCode by promoCodeState
        var validatingPromo by validatingPromoState
        var promoResult by promoResultState
        var promoError by promoErrorState
        // Coroutines launched here are tied to this composable and are cancelled when it leaves
        // composition.
        val scope = rememberCoroutineScope()

        // The toggle only shows or hides the promo section. The typed code and any result are kept
        // while it is hidden.
        TextButton(
            onClick = { promoOpen = !promoOpen },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                tr(if (promoOpen) "إخفاء كوبون الخصم" else "لديك كوبون خصم؟ (معاينة الخصم)"),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold
            )
        }

        if (promoOpen) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Input is upper-cased as typed. Any edit drops the previous result and error,
                    // so a stale verdict is never shown next to a different code.
                    OutlinedTextField(
                        value = promoCode,
                        onValueChange = {
                            promoCode = it.uppercase()
                            promoResult = null
                            promoError = null
                        },
                        label = { Text(tr("كوبون الخصم")) },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    // Before launching the check, the button sets the validating flag and clears
                    // the old outcome. The flag disables the button, which blocks a second
                    // concurrent check. It also switches the label to "...".
                    Button(
                        onClick = {
                            validatingPromo = true
                            promoError = null
                            promoResult = null
                            scope.launch {
                                // The check is given the total as it is at tap time. Picking
                                // another tier afterwards does not re-run it or clear the shown
                                // result.
                                checkPromoCode(total, promoCodeState, promoResultState, promoErrorState, validatingPromoState)
                            }
                        },
                        enabled = promoCode.trim().length >= 2 && !validatingPromo,
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text(if (validatingPromo) "..." else tr("تحقق"), fontWeight = FontWeight.Bold)
                    }
                }
                // In the template, placeholder 0 is the code, 1 the discount, 2 the amount after
                // discount and 3 the currency, which appears twice. The amounts come from the
                // validation result, not from `total`.
                promoResult?.let { result ->
                    Text(
                        text = trf(
                            "الكوبون صالح ({0}) • الخصم: {1} {3} • المبلغ بعد الخصم: {2} {3}",
                            result.code,
                            formatAmount(result.discountAmount),
                            formatAmount(result.finalAmount),
                            result.currency
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = successColor(),
                        fontWeight = FontWeight.Bold
                    )
                }
                promoError?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = dangerColor())
                }
            }
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // Actions — stacked, full width
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The top-up button replaces the buy button only when the balance is known, the option
            // has stock, the balance is short and a top-up action was supplied. Without
            // `onConfirm`, the user sees the buy button disabled by `canPurchase` instead.
            if (walletBalance != null && !isOutOfStock && !canAfford && onConfirm != null) {
                // Even in this branch the button is disabled when the caller reports the service
                // as not in stock.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = inStock,
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(20.dp))
                    Text(
                        trf("اشحن رصيدك للشراء ({0} USDT)", ltr(priceLabel)),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            } else {
                // This button only opens the confirmation dialog. The purchase callback fires from
                // the dialog's confirm button.
                Button(
                    onClick = { confirmOpen = true },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = canPurchase,
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Icon(Icons.Filled.AccountBalanceWallet, contentDescription = null, modifier = Modifier.size(20.dp))
                    Text(
                        trf("اشترِ الآن من رصيدك • {0} USDT", ltr(priceLabel)),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
            // The callback fires directly, with no confirmation step, using the same option id and
            // month count as the wallet path.
            OutlinedButton(
                onClick = { onManualPayment(selected.id, effectiveMonths) },
                modifier = Modifier.fillMaxWidth().height(44.dp),
                enabled = canManualPayment,
                shape = RoundedCornerShape(14.dp)
            ) { Text(tr("الدفع اليدوي"), fontWeight = FontWeight.Bold) }
        }
    }

    // The dialog reads the current `selected`, `total` and balance at each recomposition, so it
    // always shows the figures that confirming will charge for.
    if (confirmOpen) {
        AlertDialog(
            onDismissRequest = { confirmOpen = false },
            title = { Text(tr("تأكيد شراء الرقم")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(service.name, fontWeight = FontWeight.SemiBold)
                    ConfirmRow(tr("المبلغ"), ltr("$priceLabel USDT"))
                    if (walletBalance != null) {
                        ConfirmRow(tr("الرصيد الحالي"), ltr("${formatAmount(walletBalance)} USDT"))
                        // The remaining balance is a plain subtraction. It can show a negative
                        // amount if the dialog is opened while the balance is short.
                        ConfirmRow(tr("الرصيد بعد الشراء"), ltr("${formatAmount(walletBalance - total)} USDT"))
                    }
                    Text(
                        text = tr("سيُخصم المبلغ من رصيدك فوراً وينشأ الطلب."),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmOpen = false
                    onWalletPurchase(selected.id, effectiveMonths)
                }) { Text(tr("تأكيد الشراء"), fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { confirmOpen = false }) { Text(tr("إلغاء")) }
            }
        )
    }
}

/**
 * Picks a short label from substrings of the lower-cased service name and draws it in a small
 * gradient-filled tile.
 */
@Composable
private fun ServiceBrandBadge(serviceName: String) {
    val name = serviceName.lowercase()
    val color = Color(0xFFD4AF37)
    // The VIP check comes before the platform checks and matches substrings anywhere. For example
    // "WhatsApp All" becomes VIP, not WA.
    val isVip = name.contains("/") || name.contains("vip") || name.contains("multi") || name.contains("all")
    // Branches are tried in order, and the first match wins. For example "Telegram" gives TG and
    // "Google Voice" gives G. An unmatched name also gets "VIP" but keeps `isVip` false, so its
    // border is fainter.
    val label = when {
        isVip -> "VIP"
        name.contains("whatsapp") -> "WA"
        name.contains("telegram") -> "TG"
        name.contains("facebook") -> "FB"
        name.contains("google") -> "G"
        name.contains("tiktok") -> "TT"
        else -> "VIP"
    }
    // Only the border opacity depends on `isVip` (0.85 against 0.45). The fill and gradient are
    // the same for every label.
    Surface(
        modifier = Modifier.size(52.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFF171510),
        border = BorderStroke(1.5.dp, color.copy(alpha = if (isVip) 0.85f else 0.45f))
    ) {
        Box(
            modifier = Modifier.background(
                Brush.verticalGradient(listOf(color.copy(alpha = 0.24f), Color.Transparent))
            ),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("👑", fontSize = 14.sp)
                Text(
                    text = label,
                    color = color,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}

/**
 * Lays out a label and its value at the opposite ends of a full-width row, top-aligned so that a
 * wrapping value does not shift the label.
 */
@Composable
private fun ConfirmRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}
