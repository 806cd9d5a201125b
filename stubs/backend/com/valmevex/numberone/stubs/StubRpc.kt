/*
 * Stand-in for the Supabase project's Postgres functions, called as POST /rest/v1/rpc/<name>: wallet, deposits
 * and Sham Cash top-ups, store orders, subscriptions and their SMS, notifications, referrals, promo codes,
 * reviews, payment config, is_admin, and the admin_* functions (refused to non-admins). Errors carry the
 * English texts the app's ErrorMapper recognises.
 */
package com.valmevex.numberone.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonObject

internal val HASH = Regex("^[0-9a-f]{64}$")
private const val REFERRAL_BONUS = 1.0
private val REVIEWABLE = setOf("COMPLETED", "APPROVED", "DELIVERED", "ACTIVE")
private val CLOSED = setOf("approved", "credited", "completed", "rejected", "cancelled", "expired", "active")

internal fun isOpen(status: Any?) = status.toString().trim().lowercase() !in CLOSED

internal fun round2(x: Double) = java.math.BigDecimal.valueOf(x).setScale(2, java.math.RoundingMode.HALF_UP).toDouble()

internal fun JsonObject.need(key: String): String = str(key)?.takeIf { it.isNotEmpty() } ?: fail("missing argument $key")

private fun <T> List<T>.newest(limit: Int?) = asReversed().take(limit ?: Int.MAX_VALUE)

/** Marks manual-payment orders whose payment window has passed as expired. */
internal fun StubBackend.expireOrders() {
    val t = now()
    orders.filter { it["status"] == "pending_payment" && (it["expires_at"] as String) < t }.forEach {
        it["status"] = "expired"; it["updated_at"] = t
    }
}

internal fun StubBackend.hashUsed(hash: String, exceptId: Any?) =
    deposits.any { it["id"] != exceptId && it["transaction_hash"] == hash } ||
        orders.any { it["id"] != exceptId && it["transaction_ref"] == hash }

private fun StubBackend.receiptExists(userId: String, path: String) =
    path.startsWith("$userId/") && !path.contains("..") && "payment-receipts/$path" in objects

private fun StubBackend.subscriptionRow(s: Row): Row {
    val texts = sms.filter { it["subscription_id"] == s["id"] }
    val otp = texts.lastOrNull()?.let { Regex("\\b\\d{4,8}\\b").find(it["message_text"] as String)?.value }
    val valid = s["status"] == "active" && (s["expiry_date"] as String) >= LocalDate.now(ZoneOffset.UTC).toString()
    return row(
        "id" to s["id"], "phone_number" to s["phone_number"], "status" to s["status"], "expiry_date" to s["expiry_date"],
        "admin_note" to s["admin_note"], "service_name" to services[s["service_id"]]?.get("name"), "latest_otp" to otp,
        "is_valid" to valid, "user_id" to s["user_id"], "service_id" to s["service_id"], "customer_email" to emailOf(s["user_id"]),
    )
}

/** A service's price for the period: monthly as listed, yearly 12 months less 25%, to the cent. */
private fun periodPrice(service: Row, period: String): Double {
    val base = service["price"] as Double
    return if (period == "yearly") round2(base * 12 * 0.75) else base
}

private fun StubBackend.order(id: String?, userId: String? = null) =
    orders.firstOrNull { it["id"] == id && (userId == null || it["user_id"] == userId) } ?: fail("order not found")

internal fun StubBackend.callRpc(name: String, a: JsonObject, u: StubBackend.User?): Any? {
    val me = u ?: fail("not authenticated", 401, "42501")
    if (name.startsWith("admin_") && !isAdmin(me)) fail("permission denied: admin only", 403, "42501")
    val limit = a.num("p_limit")?.toInt()
    return when (name) {
        "is_admin" -> isAdmin(me)
        "get_payment_config" -> config

        // ---- wallet ----
        "wallet_get_my_summary" -> listOf(row("user_id" to me.id, "balance" to balance(me.id), "currency" to "USDT", "updated_at" to walletUpdated[me.id]))
        "wallet_get_my_transactions" -> ledger.filter { it["user_id"] == me.id }.newest(limit)
        "wallet_create_deposit_request_v2" -> {
            val amount = a.num("p_amount") ?: 0.0
            if (amount <= 0 || amount > 100_000) fail("invalid amount")
            val id = uuid()
            // the app shows requested_amount as the amount to send, so a transfer is matched by it
            deposits += row(
                "id" to id, "user_id" to me.id, "requested_amount" to amount, "amount_to_send" to amount, "currency" to "USDT",
                "network" to "BEP20", "status" to "pending", "created_at" to now(),
            )
            listOf(row("request_id" to id, "amount_to_send" to amount))
        }
        "wallet_get_my_deposit_requests" -> deposits.filter { it["user_id"] == me.id }.newest(limit)
        "wallet_submit_deposit_tx" -> {
            val hash = a.need("p_transaction_hash")
            if (!HASH.matches(hash)) fail("invalid transaction hash")
            val d = deposits.firstOrNull { it["id"] == a.str("p_request_id") && it["user_id"] == me.id && isOpen(it["status"]) }
                ?: fail("deposit request not found")
            if (hashUsed(hash, d["id"])) fail("transaction hash already used")
            d["transaction_hash"] = hash; d["submitted_at"] = now(); d["status"] = "submitted"
            true
        }
        "wallet_create_sham_cash_topup_request" -> {
            val method = a.need("p_payment_method")
            val currency = mapOf("SHAM_CASH_SYP" to "SYP", "SHAM_CASH_USD" to "USD")[method] ?: fail("invalid payment method")
            val amount = a.num("p_paid_amount") ?: 0.0
            if (amount <= 0) fail("invalid amount")
            val id = uuid()
            shamTopups += row(
                "id" to id, "user_id" to me.id, "payment_method" to method, "paid_amount" to amount, "paid_currency" to currency,
                "status" to "pending", "created_at" to now(),
            )
            id
        }
        "wallet_submit_sham_cash_topup_receipt" -> {
            val t = shamTopups.firstOrNull { it["id"] == a.str("p_request_id") && it["user_id"] == me.id && isOpen(it["status"]) }
                ?: fail("top-up request not found")
            val path = a.need("p_receipt_path")
            if (!receiptExists(me.id, path)) fail("receipt file not found")
            t["receipt_path"] = path; t["submitted_at"] = now(); t["status"] = "submitted"
            true
        }
        "wallet_get_my_sham_cash_topups" -> shamTopups.filter { it["user_id"] == me.id }.newest(limit)

        // ---- store orders ----
        "create_wallet_order" -> {
            val serviceId = a.need("p_service_id")
            val requestId = a.need("p_request_id")
            val period = a.str("p_period") ?: "monthly"
            orders.firstOrNull { it["request_id"] == requestId }?.let { o ->
                if (o["user_id"] != me.id || o["service_id"] != serviceId || o["period"] != period)
                    fail("request id already used with different details")
                return listOf(row("order_id" to o["id"], "service_name" to o["service_name"], "price" to o["price"],
                    "balance_after" to o["balance_after"], "status" to o["status"], "payment_status" to o["payment_status"]))
            }
            val s = services[serviceId]?.takeIf { it["is_active"] == true } ?: fail("service not found")
            if ((s["available_count"] as Int) <= 0) fail("out of stock")
            val price = periodPrice(s, period)
            val id = uuid()
            val after = post(me.id, -price, "purchase", id, "Store order: ${s["name"]}")
            s["available_count"] = (s["available_count"] as Int) - 1
            val at = now()
            orders += row(
                "id" to id, "user_id" to me.id, "customer_email" to me.email, "service_id" to serviceId, "service_name" to s["name"],
                "country_name" to s["country"], "status" to "pending", "payment_status" to "paid", "payment_method" to "wallet",
                "payment_currency" to "USDT", "price" to price, "period" to period, "request_id" to requestId,
                "balance_after" to after, "created_at" to at, "updated_at" to at,
            )
            listOf(row("order_id" to id, "service_name" to s["name"], "price" to price, "balance_after" to after, "status" to "pending", "payment_status" to "paid"))
        }
        "create_order" -> {
            expireOrders()
            val period = a.str("p_period") ?: "monthly"
            val address = config["binance_wallet_address"] as String
            if (address.isBlank()) fail("manual payment is not configured")
            val s = services[a.need("p_service_id")]?.takeIf { it["is_active"] == true } ?: fail("service not found")
            if ((s["available_count"] as Int) <= 0) fail("out of stock")
            val mine = orders.filter { it["user_id"] == me.id }
            if (mine.any { it["status"] == "pending_payment" }) fail("you still have a pending payment order")
            if (mine.count { it["status"] == "under_review" } >= 3) fail("too many orders under review")
            val price = periodPrice(s, period)
            val id = uuid()
            val at = now()
            val expires = iso(Instant.now().plusSeconds(20 * 60))
            orders += row(
                "id" to id, "user_id" to me.id, "customer_email" to me.email, "service_id" to s["id"], "service_name" to s["name"],
                "country_name" to s["country"], "status" to "pending_payment", "payment_status" to "unpaid",
                "payment_method" to "usdt_bep20", "payment_wallet_address" to address, "payment_network" to "BEP20",
                "payment_currency" to "USDT", "price" to price, "period" to period, "expires_at" to expires,
                "created_at" to at, "updated_at" to at,
            )
            listOf(row("order_id" to id, "service_name" to s["name"], "price" to price, "wallet_address" to address,
                "network" to "BEP20", "currency" to "USDT", "expires_at" to expires))
        }
        "submit_order_payment" -> {
            expireOrders()
            val o = order(a.str("p_order_id"), me.id)
            if (o["status"] != "pending_payment") fail("this order cannot accept payment")
            val hash = a.need("p_transaction_ref")
            if (!HASH.matches(hash)) fail("invalid transaction hash")
            if (hashUsed(hash, o["id"])) fail("transaction hash already used")
            val path = a.need("p_receipt_path")
            if (!receiptExists(me.id, path)) fail("receipt file not found")
            o["transaction_ref"] = hash; o["receipt_path"] = path; o["payment_status"] = "submitted"
            o["status"] = "under_review"; o["updated_at"] = now()
            true
        }

        // ---- subscriptions ----
        "get_subscription" -> subscriptions.filter { it["access_code"] == a.need("p_access_code") }.map { subscriptionRow(it) }
        "get_my_subscription_by_id" -> subscriptions.filter { it["id"] == a.need("p_subscription_id") && it["user_id"] == me.id }.map { subscriptionRow(it) }
        "get_my_sms" -> {
            val s = subscriptions.firstOrNull { it["access_code"] == a.need("p_access_code") } ?: return emptyList<Row>()
            // the allowed period: up to the end of the expiry day
            val end = s["expiry_date"] as String + "T23:59:59.999999Z"
            sms.filter { it["subscription_id"] == s["id"] && (it["created_at"] as String) <= end }.newest(null)
        }

        // ---- notifications ----
        "count_my_unread_notifications" -> notifications.count { it["user_id"] == me.id && it["status"] != "read" }
        "get_my_notifications" -> notifications.filter { it["user_id"] == me.id }.newest((limit ?: 50).coerceIn(1, 100))
        "mark_my_notification_read" -> {
            val n = notifications.firstOrNull { it["id"] == a.str("p_notification_id") && it["user_id"] == me.id }
            n?.apply { if (this["status"] != "read") { this["status"] = "read"; this["is_read"] = true; this["read_at"] = now() } } != null
        }
        "mark_all_my_notifications_read" -> {
            val open = notifications.filter { it["user_id"] == me.id && it["status"] != "read" }
            val at = now()
            open.forEach { it["status"] = "read"; it["is_read"] = true; it["read_at"] = at }
            open.size
        }

        // ---- referrals, promo codes, reviews ----
        "get_or_create_my_referral_code" -> referralCodes.getOrPut(me.id) {
            var n = 6
            var code: String
            do { code = "NO" + me.id.replace("-", "").uppercase().take(n++) } while (code in referralCodes.values)
            code
        }
        "apply_referral_code" -> {
            val code = a.need("p_code").uppercase()
            if (referrals.any { it["referee_id"] == me.id }) fail("referral code already applied")
            val referrer = referralCodes.entries.firstOrNull { it.value == code }?.key ?: fail("invalid referral code")
            if (referrer == me.id) fail("cannot use your own referral code")
            referrals += row("referrer_id" to referrer, "referee_id" to me.id, "code" to code, "created_at" to now())
            post(referrer, REFERRAL_BONUS, "referral_bonus", me.id, "Referral bonus")
            notify(referrer, "referral_bonus", "Referral bonus", "$REFERRAL_BONUS USDT added for a successful referral")
            true
        }
        "validate_promo_code" -> {
            val p = promos[a.need("p_code").uppercase()]?.takeIf { it["is_active"] == true } ?: fail("invalid promo code")
            if ((p["expires_at"] as String?)?.let { it < now() } == true) fail("promo code expired")
            val amount = a.num("p_amount") ?: 0.0
            if (amount <= 0) fail("invalid amount")
            val value = p["discount_value"] as Double
            val discount = round2(if (p["discount_type"] == "percent") amount * value / 100 else minOf(value, amount))
            listOf(row("promo_id" to p["id"], "code" to p["code"], "discount_type" to p["discount_type"], "discount_value" to value,
                "discount_amount" to discount, "final_amount" to round2(amount - discount), "currency" to "USDT"))
        }
        "submit_my_order_review" -> {
            val o = order(a.str("p_order_id"), me.id)
            if (o["status"].toString().uppercase() !in REVIEWABLE) fail("order not eligible for review")
            if (reviews.any { it["order_id"] == o["id"] && it["user_id"] == me.id }) fail("order already reviewed")
            val rating = a.num("p_rating")?.toInt() ?: 0
            if (rating !in 1..5) fail("invalid rating")
            val id = uuid()
            reviews += row("id" to id, "order_id" to o["id"], "user_id" to me.id, "rating" to rating, "review_text" to a.str("p_review_text"), "created_at" to now())
            id
        }

        // ---- admin: lists ----
        "admin_list_orders" -> { expireOrders(); orders.newest(null) }
        "admin_list_wallet_deposits" -> deposits.newest(null)
        "admin_list_sham_cash_topups" -> shamTopups.newest(null).map { it + ("customer_email" to emailOf(it["user_id"])) }
        "admin_list_subscriptions" -> subscriptions.newest(null).map { subscriptionRow(it) }
        "admin_list_customers" -> users.values.map { row("user_id" to it.id, "email" to it.email, "created_at" to it.createdAt) }
        "admin_list_wallet_balances" -> wallets.map { (id, b) ->
            row("user_id" to id, "email" to emailOf(id), "balance" to b, "currency" to "USDT", "updated_at" to walletUpdated[id])
        }
        "admin_list_admin_ids" -> users.values.filter { isAdmin(it) }.map { row("user_id" to it.id) }
        "admin_list_services" -> services.values.toList()
        "admin_list_wallet_transactions" -> ledger.newest((limit ?: 100).coerceIn(1, 500))

        // ---- admin: orders, top-ups, deposits, balances ----
        "admin_approve_order" -> {
            val o = order(a.str("p_order_id"))
            if (!isOpen(o["status"])) fail("order is not open")
            o["transaction_ref"]?.let { ref -> if (orders.any { it !== o && it["transaction_ref"] == ref && !isOpen(it["status"]) && it["status"] != "rejected" }) fail("transaction hash already used") }
            val expiry = LocalDate.parse(a.need("p_expiry_date")).toString()
            val subId = uuid()
            subscriptions += row(
                "id" to subId, "user_id" to o["user_id"], "service_id" to o["service_id"], "order_id" to o["id"],
                "phone_number" to a.need("p_phone_number"), "access_code" to null, "status" to "active", "expiry_date" to expiry,
                "created_at" to now(),
            )
            o["status"] = "approved"; o["payment_status"] = "paid"; o["phone_number"] = a.str("p_phone_number")
            o["expires_at"] = expiry; o["subscription_id"] = subId; o["updated_at"] = now()
            notify(o["user_id"] as String, "order_approved", "Order approved", "Your number ${o["phone_number"]} for ${o["service_name"]} is active until $expiry")
            subId
        }
        "admin_reject_order" -> {
            val o = order(a.str("p_order_id"))
            if (!isOpen(o["status"])) fail("order is not open")
            val reason = a.str("p_reason")
            o["status"] = "rejected"; o["rejection_reason"] = reason; o["updated_at"] = now()
            if (o["payment_method"] == "wallet") {
                post(o["user_id"] as String, o["price"] as Double, "refund", o["id"] as String, "Refund: order rejected")
                services[o["service_id"]]?.let { it["available_count"] = (it["available_count"] as Int) + 1 }
            }
            notify(o["user_id"] as String, "order_rejected", "Order rejected", reason ?: "Your order was rejected")
            true
        }
        "admin_approve_sham_cash_topup" -> {
            val t = shamTopups.firstOrNull { it["id"] == a.str("p_request_id") } ?: fail("top-up request not found")
            if (!isOpen(t["status"])) fail("top-up request is not open")
            if (t["receipt_path"] == null) fail("receipt file not found")
            val credited = a.num("p_credited_usdt_amount") ?: 0.0
            if (credited <= 0 || credited > 1_000_000) fail("invalid amount")
            post(t["user_id"] as String, credited, "sham_cash_topup", t["id"] as String, "Sham Cash top-up")
            val at = now()
            t["status"] = "approved"; t["credited_usdt"] = credited; t["credited_at"] = at; t["reviewed_at"] = at
            notify(t["user_id"] as String, "topup_approved", "Top-up approved", "$credited USDT added to your wallet")
            credited
        }
        "admin_reject_sham_cash_topup" -> {
            val t = shamTopups.firstOrNull { it["id"] == a.str("p_request_id") } ?: fail("top-up request not found")
            if (!isOpen(t["status"])) fail("top-up request is not open")
            t["status"] = "rejected"; t["rejection_reason"] = a.str("p_reason"); t["reviewed_at"] = now()
            notify(t["user_id"] as String, "topup_rejected", "Top-up rejected", a.str("p_reason") ?: "")
            true
        }
        "admin_approve_deposit_request" -> {
            val d = deposits.firstOrNull { it["id"] == a.str("p_request_id") } ?: fail("deposit request not found")
            if (!isOpen(d["status"])) fail("deposit request is not open")
            val amount = (d["verified_amount"] ?: d["requested_amount"]) as Double
            post(d["user_id"] as String, amount, "deposit", d["id"] as String, "USDT deposit")
            val at = now()
            d["status"] = "credited"; d["credited_at"] = at; d["reviewed_at"] = at; d["admin_note"] = a.str("p_note")
            notify(d["user_id"] as String, "deposit_credited", "Deposit credited", "$amount USDT added to your wallet")
            true
        }
        "admin_adjust_wallet_balance" -> {
            val userId = a.need("p_user_id")
            val amount = a.num("p_amount") ?: 0.0
            val details = "$userId|$amount|${a.str("p_note")}"
            adjustments[a.need("p_request_id")]?.let { (d, result) ->
                if (d != details) fail("request id already used with different details")
                return result
            }
            if (userId !in users) fail("user not found")
            if (amount == 0.0 || kotlin.math.abs(amount) > 1_000_000) fail("invalid amount")
            val after = post(userId, amount, "admin_adjustment", a.str("p_request_id"), a.str("p_note"))
            adjustments[a.need("p_request_id")] = details to after
            // A manual USDT deposit approval: the open deposit request named by p_request_id is closed as credited.
            deposits.firstOrNull { it["id"] == a.str("p_request_id") && isOpen(it["status"]) }?.let { d ->
                val at = now()
                d["status"] = "credited"; d["verified_amount"] = amount; d["credited_at"] = at; d["reviewed_at"] = at
            }
            after
        }

        // ---- admin: subscriptions ----
        "admin_add_subscription_for_user" -> {
            val userId = a.need("p_user_id")
            if (userId !in users) fail("user not found")
            val serviceId = a.need("p_service_id")
            if (serviceId !in services) fail("service not found")
            val code = a.need("p_access_code")
            if (subscriptions.any { it["access_code"] == code }) fail("access code already exists")
            val id = uuid()
            subscriptions += row(
                "id" to id, "user_id" to userId, "service_id" to serviceId, "phone_number" to a.need("p_phone_number"),
                "access_code" to code, "status" to "active", "expiry_date" to LocalDate.parse(a.need("p_expiry_date")).toString(),
                "admin_note" to a.str("p_admin_note"), "created_at" to now(),
            )
            id
        }
        "admin_reset_subscription_access" -> {
            val s = subscriptions.firstOrNull { it["id"] == a.str("p_subscription_id") } ?: fail("subscription not found")
            val code = a.str("p_access_code")
            val expiry = a.str("p_expiry_date")
            if (code == null && expiry == null) fail("nothing to change")
            if (code != null && subscriptions.any { it !== s && it["access_code"] == code }) fail("access code already exists")
            code?.let { s["access_code"] = it }
            expiry?.let { s["expiry_date"] = LocalDate.parse(it).toString() }
            true
        }
        "admin_send_subscription_sms" -> {
            val s = subscriptions.firstOrNull { it["id"] == a.str("p_subscription_id") } ?: fail("subscription not found")
            val text = a.need("p_body")
            sms += row("id" to uuid(), "subscription_id" to s["id"], "sender" to a.need("p_sender"), "message_text" to text,
                "body" to text, "text" to text, "created_at" to now())
            true
        }

        // ---- admin: configuration, services, promo codes ----
        "admin_update_payment_config" -> {
            val address = a.str("p_binance_wallet_address") ?: ""
            if (address.isNotEmpty() && !Regex("^0x[0-9a-fA-F]{40}$").matches(address)) fail("invalid wallet address")
            val rate = a.num("p_syp_usd_rate") ?: 0.0
            if (rate < 0 || rate > 10_000_000) fail("invalid exchange rate")
            config["binance_wallet_address"] = address
            config["sham_cash_account"] = a.str("p_sham_cash_account") ?: ""
            config["sham_cash_name"] = (a.str("p_sham_cash_name") ?: "").take(120)
            config["syp_usd_rate"] = rate
            config["promo_banner_text"] = (a.str("p_promo_banner_text") ?: "").take(300)
            true
        }
        "admin_upsert_service" -> {
            val price = a.num("p_price") ?: fail("missing argument p_price")
            if (price < 0 || price > 1_000_000) fail("invalid price")
            val id = a.str("p_id")
            val s = services[id] ?: run {
                val slug = a.need("p_name").lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { "service" }
                val newId = id ?: generateSequence(1) { it + 1 }.map { if (it == 1) slug else "$slug-$it" }.first { it !in services }
                row("id" to newId, "country" to a.str("p_country_code"), "icon_url" to null, "available_count" to 10, "created_at" to now())
                    .also { services[newId] = it }
            }
            s["name"] = a.need("p_name"); s["country_code"] = a.str("p_country_code") ?: ""; s["price"] = price
            s["currency"] = a.str("p_currency") ?: "USDT"; s["description"] = a.str("p_description"); s["is_active"] = a.bool("p_is_active") ?: true
            true
        }
        "admin_delete_service" -> {
            val id = a.need("p_id")
            if (id !in services) fail("service not found")
            if (orders.any { it["service_id"] == id } || subscriptions.any { it["service_id"] == id })
                // The error always names orders_service_id_fkey, even when only a subscription
                // refers to the service. Postgres names the constraint that actually blocked the
                // delete.
                fail("update or delete on table \"services\" violates foreign key constraint \"orders_service_id_fkey\"", 409, "23503")
            services.remove(id)
            true
        }
        else -> fail("Could not find the function public.$name in the schema cache", 404, "PGRST202")
    }
}
