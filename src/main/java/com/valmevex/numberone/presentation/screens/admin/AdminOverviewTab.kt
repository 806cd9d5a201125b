/*
 * Builds the admin overview tab as lazy-list items from state held by an AdminViewModel: an
 * attention card, four headline figures, a card of long-open orders, financial reports, a wallet
 * ledger preview and a payment settings form. The caller supplies the counts of orders and Sham
 * Cash deposits needing review or waiting on the customer. It also supplies an onGo callback that
 * takes a tab index; the attention rows and the stale card's show-all button pass it TAB_ORDERS or
 * TAB_SHAM. Every figure is computed from the lists the view model has already loaded, not from a
 * separate query. The settings card writes back through savePaymentConfig and shows the outcome
 * from configNotice and configNoticeIsError.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.NOButton
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NoticeBanner
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.components.warningColor
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.statusTone
import com.valmevex.numberone.core.components.formatDateTime
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.StatusTone
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.domain.model.AppPaymentConfig
import com.valmevex.numberone.presentation.util.staleOpenOrders
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

import java.time.LocalDate
import java.time.YearMonth

/**
 * Caps how many ledger rows WalletLedgerCard renders, whatever the length of model.ledger.
 */
private const val LEDGER_PREVIEW = 20

/** Overview tab: attention card, summary stats and the report cards. */
internal fun LazyListScope.overviewItems(
    vm: AdminViewModel,
    actionOrders: Int,
    waitingOrders: Int,
    actionSham: Int,
    waitingSham: Int,
    onGo: (Int) -> Unit,
) {
    // Without a summary no other item is added: the early return leaves a single placeholder whose
    // message depends on whether a load is in progress.
    val s = vm.summary
    if (s == null) {
        item { EmptyState(tr(if (vm.loading) "جارٍ تحميل البيانات…" else "لا توجد بيانات بعد. اضغط زر التحديث.")) }
        return
    }
    // An active number is a subscription whose status tone is not ERROR and whose expiry is today
    // or later. Only the first ten characters of expiryDate are parsed, so a timestamp with a time
    // part still yields its yyyy-MM-dd date. A null, blank or unparseable expiry gives null and
    // counts as active rather than expired.
    val today = java.time.LocalDate.now()
    val activeNumbers = vm.subscriptions.count { subscription ->
        val expiresAt = runCatching {
            java.time.LocalDate.parse(subscription.expiryDate?.trim().orEmpty().take(10))
        }.getOrNull()
        statusTone(subscription.status) != StatusTone.ERROR && (expiresAt == null || !expiresAt.isBefore(today))
    }
    // Revenue sums price only over orders whose status tone is SUCCESS; orders with any other tone
    // still count toward the order total in the KPI row.
    val totalRevenue = vm.orders.filter { statusTone(it.status) == StatusTone.SUCCESS }
        .sumOf { it.price }
    // Prefers the size of the loaded user list and falls back to the summary's customer count only
    // while that list is empty.
    val customers = if (vm.users.isNotEmpty()) vm.users.size else s.customers

    item {
        NOCard {
            Text(
                tr("يحتاج إلى مراجعتك"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // The all-clear line depends only on the two review counts, so the waiting-receipt and
            // pending-deposit notes below can still appear under it.
            if (actionOrders == 0 && actionSham == 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = successColor())
                    Text(
                        tr("كل شيء مُراجَع. لا توجد طلبات تنتظر قرارك."),
                        color = successColor(),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            } else {
                // This index and the stale card's "show all" button lead to the same destination,
                // onGo(TAB_ORDERS).
                if (actionOrders > 0) AttentionRow(tr("طلبات الشراء والاشتراكات"), tr("إيصالات مرفوعة بانتظار قرارك"), actionOrders, tr("مراجعة"), onClick = { onGo(TAB_ORDERS) })
                // Each category gets its own row only when its count is positive, so with one
                // category at zero just one row shows.
                if (actionSham > 0) AttentionRow(tr("إيداعات شام كاش"), tr("إيصالات مرفوعة بانتظار قرارك"), actionSham, tr("مراجعة"), onClick = { onGo(TAB_SHAM) })
            }
            // Orders and Sham Cash top-ups waiting for the customer's receipt are merged into one
            // informational line, for example 3 plus 2 shows 5.
            val waitingReceipt = waitingOrders + waitingSham
            if (waitingReceipt > 0) {
                Text(
                    trf("{0} بانتظار رفع العميل للإيصال (لا يتطلب إجراءً منك)", waitingReceipt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The pending USDT deposit count comes from the summary, not from the loaded deposits
            // list.
            if (s.pendingDeposits > 0) Text(
                trf("{0} إيداع USDT قيد التحقق التلقائي (لا يتطلب إجراءً).", s.pendingDeposits),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    item {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Two rows of two equally weighted KPI cards; Top alignment keeps the pair aligned
            // when one card's text wraps taller.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                KpiCard(Modifier.weight(1f), tr("إجمالي المستخدمين"), customers.toString(), Icons.Filled.Person)
                KpiCard(Modifier.weight(1f), tr("الأرقام النشطة"), activeNumbers.toString(), Icons.Filled.Phone)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                KpiCard(Modifier.weight(1f), tr("إجمالي الطلبات"), vm.orders.size.toString(), Icons.Filled.ShoppingCart)
                KpiCard(Modifier.weight(1f), tr("حجم الإيرادات"), ltr("${formatAmount(totalRevenue)} USDT"), Icons.Filled.AttachMoney)
            }
        }
    }
    // The remaining cards are separate lazy items in a fixed order: stale orders, finance, ledger,
    // then payment settings.
    item { StaleOrdersCard(vm, onGo) }
    item { FinanceReportCard(vm) }
    item { WalletLedgerCard(vm) }
    item { PaymentConfigCard(vm) }
}

/**
 * Age choices in hours offered as filter chips; the card's default of 6 must be one of these for a
 * chip to start selected.
 */
private val STALE_THRESHOLDS = listOf(2, 6, 12, 24)

/** Open orders older than the chosen age that no decision has been made on. */
@Composable
private fun StaleOrdersCard(model: AdminViewModel, onGo: (Int) -> Unit) {
    // Recomputed only when orders or the age filter change, instead of on every
    // recomposition of the parent screen.
    var hours by remember { mutableIntStateOf(6) }
    // staleOpenOrders yields pairs of order and age in hours, destructured below; the age filter
    // is passed as a Long.
    val stale = remember(model.orders, hours) { staleOpenOrders(model.orders, hours.toLong()) }
    NOCard {
        SectionTitle(
            tr("طلبات متأخرة"),
            tr("طلبات مفتوحة لم يُتخذ فيها قرار منذ المدة المحددة"),
        )
        // The chip row scrolls horizontally, so all four thresholds stay reachable on narrow
        // screens.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(androidx.compose.foundation.rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            STALE_THRESHOLDS.forEach { h ->
                FilterChip(selected = hours == h, onClick = { hours = h }, label = { Text(trf("أكثر من {0} ساعة", h)) })
            }
        }
        if (stale.isEmpty()) {
            Text(
                trf("لا توجد طلبات معلّقة منذ أكثر من {0} ساعة.", hours),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // At most eight stale orders are listed; with 11 stale orders, eight rows show and the
            // button below reads the full count of 11.
            stale.take(8).forEach { (order, ageHours) ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            order.serviceName.ifBlank { tr("طلب شراء") },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            model.emailFor(order.userId, order.customerEmail),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The age is shown in the danger colour through ageText, next to the order's
                    // service name and customer email.
                    Text(ageText(ageHours), color = dangerColor(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (stale.size > 8) {
                TextButton(onClick = { onGo(TAB_ORDERS) }) { Text(trf("عرض الكل ({0})", stale.size)) }
            }
        }
    }
}

/**
 * Daily / monthly / cumulative financial reports, built from the loaded orders, USDT deposits
 * and Sham Cash top-ups, plus the total of all wallet balances.
 */
@Composable
private fun FinanceReportCard(model: AdminViewModel) {
    // Today and the current month come from the device clock in the system default zone, so the
    // day and month boundaries follow that zone.
    val today = java.time.LocalDate.now()
    val thisMonth = java.time.YearMonth.from(today)
    // Folding the daily totals is a pure function of the loaded streams, so it is
    // recomputed only when those change rather than on every recomposition.
    val daily = remember(model.orders, model.deposits, model.shamTopUps) {
        dailyTotals(model.orders, model.deposits, model.shamTopUps)
    }
    // A day with no activity has no entry in the map, so a default Totals is used instead of
    // failing on null.
    val todayTotals = daily[today] ?: Totals()
    // The month predicate is remembered per month; monthTotals itself is recomputed by totalsWhere
    // on every composition.
    val inThisMonth: (LocalDate) -> Boolean = remember(thisMonth) { { YearMonth.from(it) == thisMonth } }
    val monthTotals = totalsWhere(daily, inThisMonth)
    val totalBalance = model.users.sumOf { it.balance }

    // Last 7 calendar days and last 6 months for the tables.
    val week = (0L..6L).map { today.minusDays(it) }.map { it.toString() to (daily[it] ?: Totals()) }
    // Six rows from the current month back five months, labelled by YearMonth.toString as yyyy-MM.
    // remember runs inside the map, which is fine here because the range is fixed, so the six
    // calls keep the same order on every composition.
    val months = (0L..5L).map { thisMonth.minusMonths(it) }.map { month ->
        val inMonth: (LocalDate) -> Boolean = remember(month) { { date -> YearMonth.from(date) == month } }
        month.toString() to totalsWhere(daily, inMonth)
    }

    NOCard {
        SectionTitle(
            tr("التقارير المالية"),
            tr("الإيداعات بتاريخ الاعتماد، والمبيعات بتاريخ الإنشاء، من السجلات المحمّلة"),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            KpiCard(Modifier.weight(1f), tr("إيداعات اليوم"), ltr("${formatAmount(todayTotals.deposits)} USDT"), Icons.Filled.AccountBalanceWallet)
            KpiCard(Modifier.weight(1f), tr("مبيعات اليوم"), ltr("${formatAmount(todayTotals.sales)} USDT"), Icons.Filled.AttachMoney)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            KpiCard(Modifier.weight(1f), tr("إيداعات الشهر"), ltr("${formatAmount(monthTotals.deposits)} USDT"), Icons.Filled.AccountBalanceWallet)
            KpiCard(Modifier.weight(1f), tr("مبيعات الشهر"), ltr("${formatAmount(monthTotals.sales)} USDT"), Icons.Filled.AttachMoney)
        }
        // Sums the balance field of every loaded user, so users not yet loaded are left out of the
        // total.
        KpiCard(Modifier.fillMaxWidth(), tr("إجمالي أرصدة المحافظ"), ltr("${formatAmount(totalBalance)} USDT"), Icons.Filled.AccountBalanceWallet)
        ReportTable(tr("آخر 7 أيام"), week)
        ReportTable(tr("آخر 6 أشهر"), months)
    }
}

@Composable
private fun ReportTable(title: String, rows: List<Pair<String, Totals>>) {
    Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(tr("الفترة"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
        Text(tr("إيداعات"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
        Text(tr("مبيعات"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
    }
    rows.forEach { (period, t) ->
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(ltr(period), style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            Text(ltr(formatAmount(t.deposits)), style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
            Text(ltr(formatAmount(t.sales)), style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
        }
    }
}

@Composable
private fun AttentionRow(
    title: String,
    subtitle: String,
    count: Int,
    actionLabel: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Filled.Schedule, contentDescription = null, tint = warningColor(), modifier = Modifier.size(20.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        CountPill(count.toString(), warningColor())
        TextButton(onClick = onClick) {
            Text(actionLabel, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun PaymentConfigCard(model: AdminViewModel) {
    // With no config loaded yet, the form starts from a default AppPaymentConfig.
    val cfg = model.paymentConfig ?: AppPaymentConfig()
    // Keyed on cfg, so when the view model supplies a different config, for instance after a save,
    // these fields reset to the new values and drop unsaved edits.
    var binance by remember(cfg) { mutableStateOf(cfg.binanceWalletAddress) }
    var shamCashIdText by remember(cfg) { mutableStateOf(cfg.shamCashAccount) }
    var clientError by remember(cfg) { mutableStateOf<String?>(null) }
    NOCard {
        SectionTitle(tr("إعدادات الدفع والتطبيق"), tr("تُحفظ مباشرة على الخادم وتنعكس على شاشات الدفع"))
        OutlinedTextField(
            value = binance,
            onValueChange = { binance = it.trim(); clientError = null; model.clearConfigNotice() },
            label = { Text(tr("عنوان محفظة Binance")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            textStyle = ltrTextStyle(),
        )
        OutlinedTextField(
            value = shamCashIdText,
            onValueChange = { shamCashIdText = it.trim(); clientError = null; model.clearConfigNotice() },
            label = { Text(tr("رقم حساب Sham Cash (حروف وأرقام فقط)")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            textStyle = ltrTextStyle(),
        )
        Text(
            tr("القاعدة الحية تدعم حاليًا عنوان Binance وحساب Sham Cash فقط ضمن هذا RPC."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        (clientError ?: model.configNotice)?.let {
            NoticeBanner(it, clientError != null || model.configNoticeIsError)
        }
        NOButton(
            tr("حفظ الإعدادات"),
            onClick = {
                model.savePaymentConfig(
                    AppPaymentConfig(
                        binanceWalletAddress = binance.trim(),
                        binanceNetwork = cfg.binanceNetwork,
                        shamCashAccount = shamCashIdText.trim(),
                        shamCashName = cfg.shamCashName,
                        sypUsdRate = cfg.sypUsdRate,
                        promoBannerText = cfg.promoBannerText,
                    ),
                )
            },
            loading = model.loading,
            fillWidth = true,
        )
    }
}

/** The latest [LEDGER_PREVIEW] wallet ledger rows for all users, with the balance after each one. */
@Composable
private fun WalletLedgerCard(model: AdminViewModel) {
    NOCard {
        SectionTitle(tr("سجل حركات المحافظ"), tr("آخر الحركات لكل المستخدمين مع الرصيد بعد كل عملية"))
        // Rows render in the order model.ledger provides; the card does no sorting of its own.
        val rows = model.ledger.take(LEDGER_PREVIEW)
        if (rows.isEmpty()) {
            Text(tr("لا توجد حركات بعد"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        } else {
            rows.forEach { tx ->
                val isDebit = tx.direction.trim().equals("debit", ignoreCase = true)
                // The debit sign is the typographic minus character, not an ASCII hyphen.
                val sign = if (isDebit) "−" else "+"
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            model.emailFor(tx.userId),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            ltr("$sign${formatAmount(tx.amount)} ${tx.currency}"),
                            color = if (isDebit) dangerColor() else successColor(),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            "${ledgerTypeLabel(tx.transactionType)} • ${formatDateTime(tx.createdAt)}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            tr("الرصيد: ") + ltr(formatAmount(tx.balanceAfter)),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Every entry ends with a divider, including the last one.
                    HorizontalDivider()
                }
            }
        }
    }
}

/**
 * Only admin_adjustment has a dedicated label. The match uses the trimmed type, but the fallback
 * only swaps underscores for spaces on the untrimmed value, so wallet_topup shows as wallet topup.
 */
private fun ledgerTypeLabel(type: String): String = when (type.trim()) {
    "admin_adjustment" -> tr("تعديل إداري")
    else -> type.replace('_', ' ')
}
