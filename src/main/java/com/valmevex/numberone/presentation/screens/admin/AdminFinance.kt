/*
 * Builds money totals per calendar day. Successful orders add to sales, while successful wallet
 * deposits and ShamCash top-ups both add to deposits. Each record is keyed by its local day and
 * merged into one map through dailyTotalsAdd. totalsWhere then sums whichever days a predicate
 * accepts.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.core.components.StatusTone
import com.valmevex.numberone.core.components.statusTone
import com.valmevex.numberone.domain.model.AdminShamCashTopUp
import com.valmevex.numberone.domain.model.AdminWalletDeposit
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.presentation.util.parseTimestamp

import java.time.LocalDate
import java.time.ZoneId
import java.util.HashMap

/**
 * Uses the device's time zone, so one instant can land on different days on different devices;
 * unparsable values give null.
 */
private fun dayOf(value: Any?): LocalDate? = parseTimestamp(value)?.atZone(
    ZoneId.systemDefault())?.toLocalDate()

/** يجمع مبالغ الطلبات والإيداعات وشحنات ShamCash الناجحة لكل يوم حسب تاريخها. */
fun dailyTotals(
  orders: List<Order>,
  deposits: List<AdminWalletDeposit>,
  sham: List<AdminShamCashTopUp>,
): Map<LocalDate, Totals> {
  val out: HashMap<LocalDate, Totals> = HashMap()
  orders.filter { order -> statusTone(order.status) == StatusTone.SUCCESS }.forEach { order ->
      dailyTotalsAdd(out = out, date = dayOf(value = order.createdAt), added = Totals(sales = order.price))
  }
  deposits.filter { d -> statusTone(d.status) == StatusTone.SUCCESS }.forEach { d ->
      dailyTotalsAdd(out = out, date = dayOf(value = d.creditedAt ?: d.createdAt), added =
      Totals(deposits = d.verifiedAmount ?: d.requestedAmount))
  }
  sham.filter { s -> statusTone(s.status) == StatusTone.SUCCESS }.forEach { s ->
      dailyTotalsAdd(out = out, date = dayOf(value = s.createdAt), added = Totals(deposits = s.creditedUsdt ?: 0.0))
  }
  return out
}

private inline fun dailyTotalsAdd(
  out: HashMap<LocalDate, Totals>,
  date: LocalDate?,
  added: Totals,
) {
  // Records without a parsable date are skipped, and the first record for a day starts from an
  // empty Totals.
  if (date != null) out[date] = (out[date] ?: Totals()) + added
}

/** يجمع مجاميع الأيام التي يقبلها الشرط. */
fun totalsWhere(daily: Map<LocalDate, Totals>, predicate: (LocalDate) -> Boolean): Totals =
    daily.entries.filter { e -> predicate(e.key) }.fold(Totals()) { acc, e -> acc + e.value }
