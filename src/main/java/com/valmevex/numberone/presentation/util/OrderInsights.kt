package com.valmevex.numberone.presentation.util

import com.valmevex.numberone.core.components.StatusTone
import com.valmevex.numberone.core.components.statusTone
import com.valmevex.numberone.domain.model.AdminWalletDeposit
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.isOpenStatus
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * Order helpers: waiting time, receipt / wallet classification, ordering,
 * transaction-hash conflict checks and search. Pure JVM (java.time).
 *
 * A customer "still needs to pay" only when an open order has NO receipt and
 * was NOT paid from the wallet.
 */

/** Matches a time followed by a bare hour offset (e.g. `+00`) at the end of the text. */
private val bareOffset = Regex("(\\d{2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?)([+-]\\d{2})$")

/** Parse a timestamp into an [Instant], tolerant of several timestamp shapes. */
fun parseTimestamp(raw: Any?): Instant? {
    val text = raw?.toString()?.trim().orEmpty()
    // A literal "null" string counts as missing, just like a null value.
    if (text.isEmpty() || text == "null") return null
    // Use 'T' as the date/time separator and expand a bare hour offset "+00" to "+00:00".
    var s = text.replace(' ', 'T')
    // Only a trailing offset is widened, e.g. "10:30:00+00" becomes "10:30:00+00:00"; an offset
    // already written with minutes is left as is.
    bareOffset.replace(s) { "${it.groupValues[1]}${it.groupValues[2]}:00" }.also { s = it }
    // Stricter forms are tried first. A text with no offset reaches the LocalDateTime step and is
    // read in the device zone.
    runCatching { return Instant.parse(s) }
    runCatching { return OffsetDateTime.parse(s).toInstant() }
    runCatching { return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant() }
    // Fall back to the `YYYY-MM-DD` part, taken as start of day.
    runCatching {
        // Texts shorter than ten characters or not starting with a date fail here and yield null.
        val date = LocalDate.parse(s.take(10))
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant()
    }
    return null
}

/** Whole hours an order has been waiting since `created_at` (floored, min 0). */
fun ageHours(created: Any?, now: Instant = Instant.now()): Long? {
    val start = parseTimestamp(created) ?: return null
    // Truncates to whole hours (89 minutes gives 1). A future created_at gives 0, never a negative
    // age.
    return Duration.between(start, now).toHours().coerceAtLeast(0)
}

/** True when the order was bought directly from the wallet balance
 * (`paymentMethod == "wallet"`, ignoring case and surrounding blanks). */
fun Order.isWalletOrder(): Boolean = paymentMethod.trim().equals("wallet", ignoreCase = true)

/** True when the customer has uploaded payment proof. */
fun Order.hasReceipt(): Boolean = !receiptPath.isNullOrBlank()

/** An open order the team must work: it has a receipt to act on OR was paid
 * from the wallet. */
fun Order.needsAdminAction(): Boolean = isOpenStatus(status) && (hasReceipt() || isWalletOrder())

/** An open order with no receipt and no wallet payment — the customer has not
 * paid yet. */
fun Order.waitingForCustomer(): Boolean = isOpenStatus(status) && !hasReceipt() && !isWalletOrder()

/** Which step of the checkout the order is at, taken from the status tone
 * ([statusTone]) and the payment signals. */
fun Order.stage(): OrderStage = when {
    // Success and error tones are checked first, so they decide the stage before any open-status
    // test.
    statusTone(status) == StatusTone.SUCCESS -> OrderStage.COMPLETED
    statusTone(status) == StatusTone.ERROR -> OrderStage.REJECTED
    // Open, no receipt and not paid from the wallet — the customer still owes payment.
    isOpenStatus(status) && !hasReceipt() && !isWalletOrder() -> OrderStage.PAYMENT_PENDING
    else -> OrderStage.UNDER_REVIEW
}

/** Newest-first ordering. Orders without a readable date go last. */
fun List<Order>.newestFirst(): List<Order> = sortedByDescending { parseTimestamp(it.createdAt) ?: Instant.MIN }

/** Normalize a transaction hash / txid to a comparable key (lowercase, trimmed,
 * `0x` prefix stripped). Returns null for blank/missing refs. */
fun txidKey(raw: String?): String? =
    raw?.trim()?.lowercase()?.removePrefix("0x")?.takeIf { it.isNotEmpty() }

/** Build an index of every known transaction hash (orders and wallet deposits) → the
 * records carrying it. Feeds [txidConflict]. */
fun indexTxids(
    orders: List<Order>,
    deposits: List<AdminWalletDeposit>,
): Map<String, List<TxidRecord>> {
    // Orders and deposits share buckets keyed by txidKey, so "0xABC" and "abc" collide.
    val index = HashMap<String, MutableList<TxidRecord>>()
    for (o in orders) {
        txidKey(o.transactionRef)?.let { key ->
            index.getOrPut(key) { mutableListOf() } +=
                TxidRecord(o.id, o.status, o.createdAt)
        }
    }
    for (d in deposits) {
        txidKey(d.transactionHash)?.let { key ->
            index.getOrPut(key) { mutableListOf() } +=
                TxidRecord(d.id, d.status, d.createdAt)
        }
    }
    return index
}

/** Evaluate the double-spend guard for [order] against a known-hash [index].
 *  - Other records with the same hash count unless they are rejected/failed.
 *  - [TxidConflict.blocking] is set when one of them is approved/paid, or was
 *  created BEFORE this order.
 */
fun txidConflict(order: Order, index: Map<String, List<TxidRecord>>): TxidConflict {
    val key = txidKey(order.transactionRef) ?: return TxidConflict(others = 0, blocking = false)
    // Drops this order itself and rejected or failed records. Pending duplicates still count.
    val others =
        (index[key] ?: emptyList()).filter { rec ->
            rec.id != order.id && statusTone(rec.status) != StatusTone.ERROR
        }
    if (others.isEmpty()) return TxidConflict(others = 0, blocking = false)
    // With no readable own date, any dated duplicate counts as created before this order.
    val mine = parseTimestamp(order.createdAt) ?: Instant.MAX
    val recentlyPaid =
        others.any { rec ->
            statusTone(rec.status) == StatusTone.SUCCESS ||
                (parseTimestamp(rec.createdAt)?.isBefore(mine) == true)
        }
    return TxidConflict(others = others.size, blocking = recentlyPaid)
}

/** Oldest-first ordering, so the order that has waited longest comes first.
 * Orders without a readable date are treated as newest. */
fun List<Order>.oldestFirst(): List<Order> = sortedBy { parseTimestamp(it.createdAt) ?: Instant.MAX }

/** Map Eastern-Arabic and Persian digits to ASCII so Arabic-typed number searches match. */
fun normalizeDigits(text: String): String = buildString(text.length) {
    for (ch in text) {
        append(
            when (ch.code) {
                in 0x0660..0x0669 -> (ch.code - 0x0660 + '0'.code).toChar() // Arabic-Indic
                in 0x06F0..0x06F9 -> (ch.code - 0x06F0 + '0'.code).toChar() // Persian
                else -> ch
            },
        )
    }
}

/** Matches the order's user id, order id, customer email, the transaction ref
 * (query of ≥6 chars), or a digit-only phone query (≥4 digits) against the phone
 * number. Case, whitespace and digits are normalized first. */
fun orderMatchesSearch(order: Order, customerEmail: String, query: String): Boolean {
    val normalizedQuery = normalizeDigits(query.trim()).lowercase()
    if (normalizedQuery.isEmpty()) return true
    // A null userId becomes empty and never matches a non-empty query.
    if (order.userId.orEmpty().lowercase().contains(normalizedQuery)) return true
    if (order.id.lowercase().contains(normalizedQuery)) return true
    if (customerEmail.lowercase().contains(normalizedQuery)) return true
    // Spaces and a leading "0x" are removed only for the transaction-ref check. The six-character
    // minimum keeps short queries from matching many hashes.
    val q = normalizedQuery.replace(" ", "").removePrefix("0x") // searchable txref form (≥6 chars)
    if (q.length >= 6 && order.transactionRef?.lowercase()?.contains(q) == true) return true
    // Non-digits are dropped and leading zeros trimmed, so "0551234" searches for "551234"
    // anywhere in the phone digits.
    val digitQuery = normalizedQuery.filter { it.isDigit() }.trimStart('0')
    if (digitQuery.length >= 4) {
        val phone = normalizeDigits(order.phoneNumber.orEmpty()).filter { it.isDigit() }
        if (phone.contains(digitQuery)) return true
    }
    return false
}

/** Open orders that have been waiting at least [thresholdHours], oldest-first (the one
 * most overdue surfaces first). */
fun staleOpenOrders(
    orders: List<Order>,
    thresholdHours: Long,
    now: Instant = Instant.now(),
): List<Pair<Order, Long>> {
    val open = orders.filter { isOpenStatus(it.status) }
    // Orders whose created_at cannot be read are left out.
    return open
        .mapNotNull { order -> ageHours(order.createdAt, now)?.let { order to it } }
        .filter { (_, hours) -> hours >= thresholdHours }
        .sortedByDescending { (_, hours) -> hours }
}
