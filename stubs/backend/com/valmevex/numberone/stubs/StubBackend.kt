/*
 * Stand-in for the app's Supabase project and update server, in memory, on the JDK HTTP server, bound to
 * 127.0.0.1 only. This file: the server and routing, GoTrue auth (/auth/v1: signup, token?grant_type=password
 * and refresh_token, user, logout), the PostgREST tables (/rest/v1/<table>), the update JSON
 * (GET /app/version.json, from [versionJson]) and the shared state. RPCs (/rest/v1/rpc/<name>) are in
 * StubRpc.kt; storage and the edge functions (5sim and Binance stand-ins) in StubEdge.kt.
 * Admins are the accounts whose email is in the list given to [start] (default admin@numberone.local).
 * Paths and methods for tests and for the person running the app:
 *  - POST /stub/fivesim/sms {activation_id, code, text} or [deliverSms]: an SMS reaches a 5sim activation;
 *  - [recordBinanceTransfer] (Kotlin only, no HTTP path): a USDT transfer Binance would report, so that
 *    verify-binance-deposit finds it; without one it answers that no matching deposit was found.
 */
package com.valmevex.numberone.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject

/** A refusal: [status] is the HTTP status, [code] the PostgREST/GoTrue/storage code, [message] the text. */
class StubError(val status: Int, override val message: String, val code: String = "P0001") : RuntimeException(message)

internal fun fail(message: String, status: Int = 400, code: String = "P0001"): Nothing = throw StubError(status, message, code)

internal typealias Row = MutableMap<String, Any?>

internal fun row(vararg pairs: Pair<String, Any?>): Row = linkedMapOf(*pairs)

internal fun uuid() = UUID.randomUUID().toString()

internal fun money(x: Double): Double = BigDecimal.valueOf(x).setScale(4, RoundingMode.HALF_UP).toDouble()

/** Maps, lists and plain values to JSON; null map entries are left out (the client's defaults apply). */
internal fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(v.map(::toJson))
    else -> JsonPrimitive(v.toString())
}

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull?.trim()
internal fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull
internal fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

class StubBackend private constructor(val anonKey: String, admins: Collection<String>) {
    internal class User(val id: String, val email: String, val salt: String, val hash: String, val createdAt: String)
    internal class Reply(val status: Int, val body: ByteArray, val type: String = "application/json")

    private lateinit var server: HttpServer
    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"
    internal val adminEmails = admins.map { it.trim().lowercase() }.toSet()

    /** What GET /app/version.json answers; by default the app's own version, so no update shows. */
    @Volatile var versionJson = """{"latestVersionCode":1,"latestVersionName":"1.0","forceUpdate":false,"downloadUrl":"","notesAr":""}"""

    /** How many times the update JSON was served, so a test knows the app has checked. */
    @Volatile var versionChecks = 0

    internal val lock = Any()
    private val secret = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")
    private var lastMicros = 0L
    internal val users = LinkedHashMap<String, User>()
    private val sessions = HashMap<String, Pair<String, Long>>()     // access token -> user id, expiry (epoch s)
    private val refreshTokens = HashMap<String, String>()            // refresh token -> user id
    internal val wallets = HashMap<String, Double>()
    internal val walletUpdated = HashMap<String, String>()
    internal val ledger = mutableListOf<Row>()
    internal val deposits = mutableListOf<Row>()
    internal val shamTopups = mutableListOf<Row>()
    internal val services = LinkedHashMap<String, Row>()
    internal val orders = mutableListOf<Row>()
    internal val subscriptions = mutableListOf<Row>()
    internal val sms = mutableListOf<Row>()
    internal val notifications = mutableListOf<Row>()
    internal val referralCodes = HashMap<String, String>()           // user id -> code
    internal val referrals = mutableListOf<Row>()
    internal val promos = LinkedHashMap<String, Row>()
    internal val reviews = mutableListOf<Row>()
    internal val adjustments = HashMap<String, Pair<String, Double>>() // request id -> details, new balance
    internal val config = row(
        "binance_wallet_address" to "0x0123456789abcdef0123456789abcdef01234567", "binance_network" to "BEP20",
        "sham_cash_account" to "SC-100200300", "sham_cash_name" to "NumberOne", "syp_usd_rate" to 13000.0,
        "promo_banner_text" to "",
    )
    internal val objects = HashMap<String, Pair<String, ByteArray>>() // bucket/path -> content type, bytes
    internal val signedUrls = HashMap<String, Pair<String, Long>>()  // token -> bucket/path, expiry (epoch ms)
    internal val fiveSimCountries = mutableListOf<Row>()
    internal val fiveSimProducts = mutableListOf<Row>()
    internal val fiveSimStock = mutableListOf<Row>()                 // country_code, service_code, operator name, price, quantity
    internal val activations = mutableListOf<Row>()
    internal val deviceTokens = mutableListOf<Row>()
    internal val binanceTransfers = mutableListOf<Row>()

    init {
        seedStore()
        seedFiveSim()
    }

    /** A transfer Binance would report (test code only): verify-binance-deposit credits a request that matches it. */
    fun recordBinanceTransfer(txHash: String, amount: Double) = synchronized(lock) {
        binanceTransfers += row("tx_hash" to txHash.trim().lowercase().removePrefix("0x"), "amount" to amount, "used" to false)
        Unit
    }

    /** An SMS for a 5sim activation (also POST /stub/fivesim/sms). */
    fun deliverSms(activationId: String, code: String, text: String) = synchronized(lock) { receiveSms(activationId, code, text) }

    fun stop() = server.stop(0)

    private fun bind(port: Int) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        server.createContext("/") { ex -> handle(ex) }
        server.start()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val reply = try {
            val body = ex.requestBody.readBytes()
            synchronized(lock) { route(ex, path, body) }
        } catch (e: StubError) {
            errorReply(path, e)
        } catch (e: Exception) {
            errorReply(path, StubError(500, e.toString(), "XX000"))
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        if (reply.status == 204) ex.sendResponseHeaders(204, -1)
        else ex.sendResponseHeaders(reply.status, reply.body.size.toLong()).also { ex.responseBody.write(reply.body) }
        ex.close()
    }

    private fun errorReply(path: String, e: StubError): Reply {
        val body = when {
            path.startsWith("/auth/") ->
                row("code" to e.status, "error_code" to if (e.status == 401) "bad_jwt" else e.code, "msg" to e.message,
                    "weak_password" to if (e.code == "weak_password") row("reasons" to listOf("length")) else null)
            path.startsWith("/storage/") -> row("statusCode" to e.status.toString(), "error" to e.code, "message" to e.message)
            path.startsWith("/functions/") -> row("error" to e.message)
            else -> row("code" to e.code, "message" to e.message, "details" to null, "hint" to null)
        }
        return Reply(e.status, toJson(body).toString().toByteArray())
    }

    internal fun json(value: Any?, status: Int = 200) = Reply(status, toJson(value).toString().toByteArray())

    internal fun parse(body: ByteArray): JsonElement =
        if (body.isEmpty() || String(body).isBlank()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(String(body)) }.getOrElse { fail("invalid JSON body", 400, "PGRST102") }

    private fun route(ex: HttpExchange, path: String, body: ByteArray): Reply {
        val method = ex.requestMethod
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        if (path == "/app/version.json" && method == "GET") return Reply(200, versionJson.toByteArray()).also { versionChecks++ }
        if (path == "/stub/fivesim/sms" && method == "POST") {
            val a = parse(body).jsonObject
            return json(receiveSms(a.str("activation_id") ?: "", a.str("code") ?: "", a.str("text") ?: ""))
        }
        if (method == "GET" && path.startsWith("/storage/v1/object/sign/")) return download(path.removePrefix("/storage/v1/object/sign/"), query["token"])
        val key = ex.requestHeaders.getFirst("apikey")
        if (key != anonKey) fail("Invalid API key", 401, "invalid_api_key")
        val who = { caller(ex) }
        return when {
            path.startsWith("/auth/v1/") -> auth(method, path.removePrefix("/auth/v1/"), query, parse(body), who)
            path.startsWith("/rest/v1/rpc/") -> json(callRpc(path.removePrefix("/rest/v1/rpc/"), parse(body) as? JsonObject ?: JsonObject(emptyMap()), who()))
            path.startsWith("/rest/v1/") -> table(method, path.removePrefix("/rest/v1/"), query, ex, body, who())
            path.startsWith("/storage/v1/object/") ->
                storage(method, path.removePrefix("/storage/v1/object/"), ex, body, who())
            path.startsWith("/functions/v1/") -> json(function(path.removePrefix("/functions/v1/"), parse(body) as? JsonObject ?: JsonObject(emptyMap()), who()))
            else -> fail("not found", 404, "PGRST404")
        }
    }

    // ---- time, users, wallet ----

    /** Strictly increasing UTC timestamps of one fixed width, so text order is time order. */
    internal fun now(): String {
        val i = Instant.now()
        lastMicros = maxOf(lastMicros + 1, i.epochSecond * 1_000_000 + i.nano / 1000)
        return iso(Instant.ofEpochSecond(lastMicros / 1_000_000, lastMicros % 1_000_000 * 1000))
    }

    internal fun iso(i: Instant): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC).format(i)

    internal fun isAdmin(u: User?) = u != null && u.email in adminEmails

    internal fun emailOf(userId: Any?) = users[userId]?.email

    internal fun balance(userId: String) = wallets.getOrPut(userId) { 0.0 }

    /** Moves [amount] (signed) on the wallet and writes the ledger row; a negative result is refused. */
    internal fun post(userId: String, amount: Double, type: String, reference: String?, note: String? = null): Double {
        val after = money(balance(userId) + amount)
        if (after < 0) fail("insufficient balance")
        wallets[userId] = after
        val at = now()
        walletUpdated[userId] = at
        ledger += row(
            "id" to uuid(), "user_id" to userId, "amount" to money(kotlin.math.abs(amount)), "currency" to "USDT",
            "direction" to if (amount < 0) "debit" else "credit", "transaction_type" to type, "balance_after" to after,
            "reference_id" to reference, "description" to (note ?: type), "note" to note, "created_at" to at,
        )
        return after
    }

    internal fun notify(userId: String, type: String, title: String, body: String) {
        notifications += row(
            "id" to uuid(), "user_id" to userId, "event_type" to type, "title" to title, "body" to body,
            "status" to "sent", "is_read" to false, "created_at" to now(),
        )
    }

    private fun hash(salt: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    private fun caller(ex: HttpExchange): User? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        if (token.isNullOrEmpty() || token == anonKey) return null
        // A token counts only if this run issued it and it is still in the session map. Supabase
        // instead checks the JWT's signature and expiry, so there an access token keeps working
        // after logout until it expires, while here logout ends it at once.
        val (userId, exp) = sessions[token] ?: fail("JWT expired", 401, "PGRST301")
        if (exp < Instant.now().epochSecond) fail("JWT expired", 401, "PGRST301")
        return users[userId] ?: fail("JWT expired", 401, "PGRST301")
    }

    // ---- GoTrue ----

    private fun userJson(u: User) = row(
        "id" to u.id, "aud" to "authenticated", "role" to "authenticated", "email" to u.email, "phone" to "",
        "created_at" to u.createdAt, "updated_at" to u.createdAt, "confirmed_at" to u.createdAt,
        "email_confirmed_at" to u.createdAt,
        "app_metadata" to row("provider" to "email", "providers" to listOf("email"), "role" to if (isAdmin(u)) "admin" else null),
        "user_metadata" to row(), "identities" to listOf<Any>(),
    )

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun session(u: User): Reply {
        val iat = Instant.now().epochSecond
        val exp = iat + 3600
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64(toJson(row(
            "aud" to "authenticated", "sub" to u.id, "email" to u.email, "role" to "authenticated", "iat" to iat,
            "exp" to exp, "session_id" to uuid(), "app_metadata" to row("provider" to "email", "role" to if (isAdmin(u)) "admin" else null),
        )).toString().toByteArray())
        val signature = b64(Mac.getInstance("HmacSHA256").apply { init(secret) }.doFinal("$header.$payload".toByteArray()))
        val access = "$header.$payload.$signature"
        val refresh = uuid().replace("-", "")
        sessions[access] = u.id to exp
        refreshTokens[refresh] = u.id
        return json(row(
            "access_token" to access, "token_type" to "bearer", "expires_in" to 3600, "expires_at" to exp,
            "refresh_token" to refresh, "user" to userJson(u),
        ))
    }

    private fun auth(method: String, op: String, query: Map<String, String>, body: JsonElement, caller: () -> User?): Reply {
        val a = body as? JsonObject ?: JsonObject(emptyMap())
        return when {
            method == "POST" && op == "signup" -> {
                val email = a.str("email")?.lowercase().orEmpty()
                val password = (a["password"] as? JsonPrimitive)?.contentOrNull.orEmpty()
                if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) fail("Unable to validate email address: invalid format", 400, "validation_failed")
                if (password.length < 6) fail("Password should be at least 6 characters.", 422, "weak_password")
                if (users.values.any { it.email == email }) fail("User already registered", 422, "user_already_exists")
                val salt = uuid()
                val u = User(uuid(), email, salt, hash(salt, password), now())
                users[u.id] = u
                session(u)
            }
            method == "POST" && op == "token" && query["grant_type"] == "password" -> {
                val email = a.str("email")?.lowercase().orEmpty()
                val password = (a["password"] as? JsonPrimitive)?.contentOrNull.orEmpty()
                val u = users.values.firstOrNull { it.email == email && it.hash == hash(it.salt, password) }
                    ?: fail("Invalid login credentials", 400, "invalid_credentials")
                session(u)
            }
            method == "POST" && op == "token" && query["grant_type"] == "refresh_token" -> {
                val userId = refreshTokens.remove(a.str("refresh_token"))
                    ?: fail("Invalid Refresh Token: Refresh Token Not Found", 400, "refresh_token_not_found")
                session(users.getValue(userId))
            }
            method == "GET" && op == "user" -> json(userJson(caller() ?: fail("This endpoint requires a valid Bearer token", 401, "no_authorization")))
            method == "POST" && op == "logout" -> {
                runCatching { caller() }.getOrNull()?.let { u ->
                    sessions.values.removeIf { it.first == u.id }
                    refreshTokens.values.removeIf { it == u.id }
                }
                Reply(204, ByteArray(0))
            }
            else -> fail("Not found", 404, "not_found")
        }
    }

    // ---- PostgREST tables ----

    private fun table(method: String, name: String, query: Map<String, String>, ex: HttpExchange, body: ByteArray, u: User?): Reply {
        if (method == "POST" && name == "notifications") {
            if (!isAdmin(u)) fail("new row violates row-level security policy for table \"notifications\"", 403, "42501")
            val parsed = parse(body)
            val inserted = (parsed as? JsonArray ?: JsonArray(listOf(parsed))).map { el ->
                val o = el.jsonObject
                val userId = o.str("user_id")
                if (userId !in users) fail("insert or update on table \"notifications\" violates foreign key constraint \"notifications_user_id_fkey\"", 409, "23503")
                row("id" to uuid(), "user_id" to userId, "event_type" to (o.str("event_type") ?: "admin_announcement"),
                    "title" to o.str("title"), "body" to o.str("body"), "status" to (o.str("status") ?: "sent"),
                    "is_read" to false, "created_at" to now())
            }
            notifications += inserted
            val representation = ex.requestHeaders.getFirst("Prefer").orEmpty().contains("return=representation")
            return if (representation) json(inserted, 201) else Reply(201, ByteArray(0))
        }
        // Apart from inserts into notifications, only GET is served here. PATCH, DELETE and other
        // inserts get 405, where PostgREST would write the rows.
        if (method != "GET") fail("method not allowed", 405, "PGRST105")
        expireOrders()
        var rows: List<Map<String, Any?>> = when (name) {
            "services" -> services.values.filter { it["is_active"] == true }
            "orders" -> orders.filter { u != null && (it["user_id"] == u.id || isAdmin(u)) }
            "payment_settings" -> listOf(row(
                "category" to "usdt_bep20", "network" to "BEP20", "wallet_address" to config["binance_wallet_address"],
                "is_enabled" to (config["binance_wallet_address"] as String).isNotBlank(),
            ))
            "app_settings" -> listOf(row(
                "bsc_wallet_address" to config["binance_wallet_address"], "binance_bep20_address" to config["binance_wallet_address"],
                "sham_cash_account" to config["sham_cash_account"], "sham_cash_name" to config["sham_cash_name"],
                "syp_usd_rate" to config["syp_usd_rate"], "promo_banner_text" to config["promo_banner_text"],
            ))
            "notifications" -> notifications.filter { u != null && it["user_id"] == u.id }
            else -> fail("relation \"public.$name\" does not exist", 404, "42P01")
        }
        for ((k, v) in query) {
            // select and offset are skipped. Every column comes back, and no leading rows are
            // dropped, unlike PostgREST.
            if (k in setOf("select", "order", "limit", "offset")) continue
            // Only eq. filters are accepted; PostgREST's gt, lt, in, is, like and others fail with
            // PGRST100. Values are compared as text, so a stored 5.0 matches eq.5.0 but not eq.5,
            // which PostgreSQL would match numerically.
            if (!v.startsWith("eq.")) fail("unsupported filter $k=$v", 400, "PGRST100")
            rows = rows.filter { it[k]?.toString() == v.removePrefix("eq.") }
        }
        query["order"]?.let { o ->
            val col = o.substringBefore('.')
            // Sorts by the value's text, on the first named column only, with nulls first.
            // PostgREST sorts by column type, so 10 sorts after 9, where text order puts it before
            // 9. PostgREST also takes several comma-separated columns and puts nulls last in
            // ascending order.
            rows = rows.sortedBy { it[col]?.toString() ?: "" }
            if (o.contains(".desc")) rows = rows.reversed()
        }
        query["limit"]?.toIntOrNull()?.let { rows = rows.take(it) }
        return json(rows)
    }

    // ---- seed data ----

    private fun seedStore() {
        fun service(id: String, name: String, country: String, code: String, price: Double, stock: Int, description: String) {
            services[id] = row(
                "id" to id, "name" to name, "country" to country, "country_code" to code, "price" to price,
                "currency" to "USDT", "description" to description, "is_active" to true, "icon_url" to null,
                "available_count" to stock, "created_at" to now(),
            )
        }
        service("chatgpt", "ChatGPT", "+1", "US", 5.0, 10, "Private US number for ChatGPT, monthly")
        service("whatsapp-uk", "WhatsApp", "+44", "GB", 4.0, 5, "Private UK number for WhatsApp, monthly")
        service("telegram-de", "Telegram", "+49", "DE", 3.0, 0, "Private German number for Telegram, monthly")
        promos["WELCOME10"] = row("id" to uuid(), "code" to "WELCOME10", "discount_type" to "percent", "discount_value" to 10.0,
            "is_active" to true, "expires_at" to null)
    }

    companion object {
        /** Starts a stand-in on 127.0.0.1:[port] (0 = any free port). */
        fun start(
            port: Int = 0,
            admins: Collection<String> = listOf("admin@numberone.local"),
            anonKey: String = "local-anon-key",
        ): StubBackend = StubBackend(anonKey, admins).also { it.bind(port) }

        /** Runs the stand-in alone: `[port] [admin emails, comma-separated]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val b = start(args.getOrNull(0)?.toInt() ?: 54321, args.getOrNull(1)?.split(',') ?: listOf("admin@numberone.local"))
            println("stand-in backend on ${b.url}")
            Thread.currentThread().join()
        }
    }
}
