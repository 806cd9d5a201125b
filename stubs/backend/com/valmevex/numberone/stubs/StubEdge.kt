/*
 * Stand-in for Supabase Storage (bucket payment-receipts: upload, signed URL, download of a signed URL) and
 * for the edge functions: fivesim-api (5sim: sells numbers from the stand-in's own seeded stock; an SMS
 * reaches an activation only through POST /stub/fivesim/sms {activation_id, code, text} or
 * StubBackend.deliverSms) and verify-binance-deposit (Binance: finds only transfers that test code recorded
 * with StubBackend.recordBinanceTransfer; otherwise it answers that no matching deposit was found).
 */
package com.valmevex.numberone.stubs

import com.sun.net.httpserver.HttpExchange
import java.time.Instant
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

private const val MARGIN_PERCENT = 20.0
private val ORDER_KEYS = listOf(
    "activation_id", "phone", "status", "sms_code", "sms_text", "expires_at", "charged_price", "base_price",
    "product_code", "country_code",
)

// ---- storage ----

internal fun StubBackend.storage(method: String, rest: String, ex: HttpExchange, body: ByteArray, u: StubBackend.User?): StubBackend.Reply {
    val me = u ?: fail("new row violates row-level security policy", 403, "Unauthorized")
    if (method == "POST" && rest.startsWith("sign/")) {
        val key = rest.removePrefix("sign/")
        // Access is decided here by a fixed rule: the caller must be an admin, or the part of the
        // key after the bucket must begin with the caller's id. Supabase Storage instead decides
        // who may sign an object through the project's row-level security policies on
        // storage.objects.
        if (key !in objects || !(isAdmin(me) || key.substringAfter('/').startsWith("${me.id}/"))) fail("Object not found", 404, "not_found")
        val seconds = (parse(body) as? JsonObject)?.num("expiresIn") ?: 60.0
        // The token is a random id kept only in this process's memory and checked against a stored
        // expiry time. In Supabase Storage, the signed URL token is a signed JWT that carries its
        // own expiry.
        val token = uuid()
        signedUrls[token] = key to System.currentTimeMillis() + (seconds * 1000).toLong()
        return json(row("signedURL" to "/object/sign/$key?token=$token"))
    }
    if (method == "POST" || method == "PUT") {
        val bucket = rest.substringBefore('/')
        val path = rest.substringAfter('/', "")
        if (bucket != "payment-receipts") fail("Bucket not found", 404, "not_found")
        if (!path.startsWith("${me.id}/") || path.contains("..")) fail("new row violates row-level security policy", 403, "Unauthorized")
        // The 5 MB cap is fixed here for every upload, whereas Supabase Storage takes the upload
        // limit from the project's and the bucket's file size settings.
        if (body.size > 5 * 1024 * 1024) fail("The object exceeded the maximum allowed size", 413, "Payload too large")
        if (method == "POST" && rest in objects && ex.requestHeaders.getFirst("x-upsert") != "true") fail("The resource already exists", 409, "Duplicate")
        objects[rest] = (ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream") to body
        return json(row("Key" to rest, "Id" to uuid()))
    }
    fail("not found", 404, "not_found")
}

internal fun StubBackend.download(key: String, token: String?): StubBackend.Reply {
    val (signedKey, expiry) = signedUrls[token] ?: fail("Invalid signature", 400, "InvalidSignature")
    if (signedKey != key || expiry < System.currentTimeMillis()) fail("jwt expired", 400, "InvalidJWT")
    val (type, bytes) = objects[key] ?: fail("Object not found", 404, "not_found")
    return StubBackend.Reply(200, bytes, type)
}

// ---- edge functions ----

internal fun StubBackend.function(name: String, a: JsonObject, u: StubBackend.User?): Any? {
    val me = u ?: fail("not authenticated", 401)
    return when (name) {
        "fivesim-api" -> fiveSim(a, me)
        "verify-binance-deposit" -> verifyDeposit(a, me)
        else -> fail("Function not found", 404)
    }
}

private fun orderJson(r: Row) = r.filterKeys { it in ORDER_KEYS }

/** A waiting activation past its window times out and is refunded. */
private fun StubBackend.settle(r: Row): Row {
    if (r["status"] == "PENDING" && (r["expires_at"] as String) < now()) {
        r["status"] = "TIMEOUT"
        refund(r)
    }
    return r
}

private fun StubBackend.refund(r: Row) {
    if (r["refunded"] == true) return
    r["refunded"] = true
    post(r["user_id"] as String, r["charged_price"] as Double, "refund", r["activation_id"] as String, "Refund: virtual number")
    fiveSimStock.firstOrNull { it["country_code"] == r["country_code"] && it["service_code"] == r["product_code"] && it["name"] == r["operator"] }
        ?.let { it["available_qty"] = (it["available_qty"] as Int) + 1 }
}

private fun StubBackend.activation(a: JsonObject, me: StubBackend.User) =
    activations.firstOrNull { it["activation_id"] == a.str("activation_id") && it["user_id"] == me.id }?.let { settle(it) }
        ?: fail("activation not found", 404)

private fun StubBackend.fiveSim(a: JsonObject, me: StubBackend.User): Any? = when (a.str("action")) {
    "catalog" -> row("countries" to fiveSimCountries, "services" to fiveSimProducts)
    "quote" -> {
        val cc = a.need("country_code")
        val sc = a.need("service_code")
        val offers = fiveSimStock.filter { it["country_code"] == cc && it["service_code"] == sc }
        if (offers.isEmpty()) fail("service not found")
        row("country_code" to cc, "service_code" to sc, "currency" to "USDT", "margin_mode" to "percent",
            "margin_percent" to MARGIN_PERCENT, "margin_fixed" to 0.0,
            "operators" to offers.map { o -> o.filterKeys { it in setOf("name", "base_price", "success_rate", "available_qty") } })
    }
    "purchase" -> purchase(a, me)
    "poll" -> orderJson(activation(a, me))
    "latest_activation" -> row("activation" to activations.lastOrNull { it["user_id"] == me.id }?.let { orderJson(settle(it)) })
    "request_next_sms" -> {
        val r = activation(a, me)
        if (r["status"] != "PENDING" && r["status"] != "RECEIVED") fail("activation is closed")
        orderJson(r)
    }
    "cancel" -> {
        val r = activation(a, me)
        when (r["status"]) {
            "PENDING" -> { r["status"] = "CANCELED"; refund(r) }
            "RECEIVED" -> r["status"] = "FINISHED"
        }
        orderJson(r)
    }
    "register_device_token" -> {
        val token = a.need("fcm_token")
        deviceTokens.removeIf { it["token"] == token }
        deviceTokens += row("user_id" to me.id, "token" to token, "platform" to (a.str("platform") ?: "android"), "updated_at" to now())
        row("ok" to true)
    }
    else -> fail("unknown action")
}

private fun StubBackend.purchase(a: JsonObject, me: StubBackend.User): Map<String, Any?> {
    val requestId = a.need("request_id")
    val cc = a.need("country_code")
    val sc = a.need("service_code")
    val op = a.str("operator") ?: "auto"
    activations.firstOrNull { it["request_id"] == requestId }?.let { r ->
        if (r["user_id"] != me.id || r["country_code"] != cc || r["product_code"] != sc || r["requested_operator"] != op)
            fail("request id already used with different details")
        return orderJson(r)
    }
    val offers = fiveSimStock.filter { it["country_code"] == cc && it["service_code"] == sc }
    if (offers.isEmpty()) fail("service not found")
    val inStock = offers.filter { (it["available_qty"] as Int) > 0 }
    val offer = (if (op == "auto") inStock.maxByOrNull { it["success_rate"] as Double } else inStock.firstOrNull { it["name"] == op })
        ?: fail("no stock for this selection")
    val base = offer["base_price"] as Double
    val price = round2(base * (1 + MARGIN_PERCENT / 100))
    val id = (100_000_001 + activations.size).toString()
    post(me.id, -price, "virtual_number", id, "Virtual number $sc ($cc)")
    offer["available_qty"] = (offer["available_qty"] as Int) - 1
    val dial = fiveSimCountries.first { it["country_code"] == cc }["dial_code"] as String
    val r = row(
        "activation_id" to id, "user_id" to me.id, "request_id" to requestId, "requested_operator" to op, "operator" to offer["name"],
        "phone" to dial + (1..9).joinToString("") { Random.nextInt(10).toString() }.let { "5$it" }, "status" to "PENDING",
        "expires_at" to iso(Instant.now().plusSeconds(20 * 60)), "charged_price" to price, "base_price" to base,
        "product_code" to sc, "country_code" to cc, "created_at" to now(),
    )
    activations += r
    return orderJson(r)
}

/** The provider side of an SMS: a waiting or answered activation gets the code. */
internal fun StubBackend.receiveSms(activationId: String, code: String, text: String): Map<String, Any?> {
    val r = activations.firstOrNull { it["activation_id"] == activationId }?.let { settle(it) } ?: fail("activation not found", 404)
    if (r["status"] != "PENDING" && r["status"] != "RECEIVED") fail("activation is closed", 409)
    r["sms_code"] = code; r["sms_text"] = text.ifEmpty { code }; r["status"] = "RECEIVED"
    return orderJson(r)
}

private fun StubBackend.verifyDeposit(a: JsonObject, me: StubBackend.User): Row {
    val d = deposits.firstOrNull { it["id"] == a.str("request_id") && it["user_id"] == me.id } ?: fail("deposit request not found", 404)
    if (d["status"] == "credited") return row("status" to "credited", "message" to "This deposit was already credited")
    if (!isOpen(d["status"])) fail("deposit request is closed")
    val given = a.str("transaction_hash")?.lowercase().orEmpty()
    if (given.isNotEmpty() && !HASH.matches(given)) fail("invalid transaction hash")
    val hash = given.ifEmpty { d["transaction_hash"] as String? }
    if (hash != null && hashUsed(hash, d["id"])) fail("transaction hash already used")
    val transfer = binanceTransfers.firstOrNull {
        it["used"] == false && if (hash != null) it["tx_hash"] == hash
            else kotlin.math.abs(it["amount"] as Double - d["amount_to_send"] as Double) < 0.0005 && !hashUsed(it["tx_hash"] as String, d["id"])
    } ?: return row("status" to (d["status"] as String), "message" to "No matching deposit was found yet")
    transfer["used"] = true
    val amount = transfer["amount"] as Double
    val at = now()
    d["transaction_hash"] = transfer["tx_hash"]; d["verified_amount"] = amount; d["binance_deposit_id"] = "BN-${binanceTransfers.indexOf(transfer) + 1}"
    d["status"] = "credited"; d["credited_at"] = at; d["reviewed_at"] = at
    if (d["submitted_at"] == null) d["submitted_at"] = at
    post(me.id, amount, "deposit", d["id"] as String, "USDT deposit (BEP20)")
    notify(me.id, "deposit_credited", "Deposit credited", "$amount USDT added to your wallet")
    return row("status" to "credited", "message" to "Deposit verified: $amount USDT added to your wallet")
}

// ---- 5sim stock ----

internal fun StubBackend.seedFiveSim() {
    listOf(
        Triple("usa", "United States", "US") to "+1", Triple("england", "United Kingdom", "GB") to "+44",
        Triple("germany", "Germany", "DE") to "+49",
    ).forEach { (c, dial) ->
        fiveSimCountries += row("name" to c.second, "country_code" to c.first, "iso" to c.third, "dial_code" to dial)
    }
    val prices = mapOf("telegram" to ("Telegram" to 0.8), "whatsapp" to ("WhatsApp" to 1.0), "google" to ("Google" to 0.3))
    prices.forEach { (code, p) -> fiveSimProducts += row("code" to code, "name" to p.first) }
    for (c in fiveSimCountries) for ((code, p) in prices) {
        fiveSimStock += row("country_code" to c["country_code"], "service_code" to code, "name" to "virtual21",
            "base_price" to p.second, "success_rate" to 92.0, "available_qty" to 20)
        fiveSimStock += row("country_code" to c["country_code"], "service_code" to code, "name" to "virtual34",
            "base_price" to round2(p.second * 0.8), "success_rate" to 80.0, "available_qty" to 5)
    }
}
