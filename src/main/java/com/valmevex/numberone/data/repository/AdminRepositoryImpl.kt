/*
 * Implements the admin repository. Most methods validate their inputs with require, build a JSON
 * argument object, call rpc.rpcRaw by RPC name, and turn the raw response text into a value
 * through rows, numberResult or booleanResult. All of that runs inside runCatching, so a failed
 * check, a parse error or an RPC error comes back as a failed Result rather than being thrown.
 * getReceiptUrl and sendAdminNotification skip the RPC wrapper and use the shared Supabase
 * client's storage and postgrest directly. getSummary and listUsers each combine several list
 * RPCs, and the regex fields at the bottom back the input checks.
 */
package com.valmevex.numberone.data.repository

import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.AppException
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.log.AppLog
import com.valmevex.numberone.data.remote.AdminRpc
import com.valmevex.numberone.data.remote.SupabaseAdminRpc
import com.valmevex.numberone.data.remote.SupabaseClientProvider
import com.valmevex.numberone.data.remote.rpcJson
import com.valmevex.numberone.domain.model.AdminCustomer
import com.valmevex.numberone.domain.model.AdminService
import com.valmevex.numberone.domain.model.AdminShamCashTopUp
import com.valmevex.numberone.domain.model.AdminSubscription
import com.valmevex.numberone.domain.model.AdminSummary
import com.valmevex.numberone.domain.model.AdminUser
import com.valmevex.numberone.domain.model.AdminWalletBalance
import com.valmevex.numberone.domain.model.AdminWalletDeposit
import com.valmevex.numberone.domain.model.AppPaymentConfig
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.ServiceDraft
import com.valmevex.numberone.domain.model.isOpenStatus
import com.valmevex.numberone.domain.model.WalletTransaction
import com.valmevex.numberone.domain.repository.AdminRepository
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.serializer
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.minutes

/**
 * Admin data access through the admin_* RPCs, the notifications table
 * and short-lived signed receipt URLs.
 */
class AdminRepositoryImpl(
    private val rpc: AdminRpc = SupabaseAdminRpc()
) : AdminRepository {

    // Decodes a list response; a decode failure is logged and reported
    // as a server response error.
    private inline fun <reified T> rows(rpc: String, raw: String): List<T> {
            // A blank body or the literal JSON null becomes an empty list rather than a decode
            // error. For example, "  null\n" trims to "null" and yields no rows.
            val text = raw.trim()
            if (text.isEmpty() || text == "null") return emptyList()
            // The whole text must be a JSON array of T, so a top-level object or scalar also lands
            // in the catch. The reified T lets serializer<T>() resolve at each call site.
            return try {
                rpcJson
                    .decodeFromString(
                        ListSerializer(serializer<T>()),
                        text
                    )
            } catch (e: Exception) {
                // The rpc name is used only to label this log line. The original exception is kept
                // as the cause of the AppException.
                AppLog.error(TAG, "admin RPC $rpc: undecodable response", e)
                throw AppException(AppError.ServerResponse, e)
            }
        }

    /**
     * Finds a number in an RPC result of any shape (scalar, object or
     * array), preferring object keys that contain "balance". Returns null
     * when no number is found.
     */
    private fun numberResultPick(element: JsonElement): Double? = when (element) {
        is JsonPrimitive -> element.doubleOrNull
        is JsonArray -> element.firstNotNullOfOrNull { numberResultPick(it) }
        is JsonObject -> element.entries.firstNotNullOfOrNull { (k, v) ->
            if (k.contains("balance")) numberResultPick(v) else null
        } ?: element.values.firstNotNullOfOrNull { numberResultPick(it) }
    }

    /**
     * A parse failure becomes null, so malformed JSON and JSON with no number in it both end in
     * the same ServerResponse error. For example, {"id":"42","balance":10} gives 10.0 because the
     * balance key wins over the earlier id. Without a balance key, "42" would be picked, because
     * doubleOrNull also parses the content of a string primitive.
     */
    private fun numberResult(rpc: String, raw: String): Double {
            val element = runCatching {
                rpcJson.parseToJsonElement(raw)
            }.getOrNull()
            // This return exits numberResult itself, not just the lambda, so the error path below
            // runs only when no number was found.
            element?.let { numberResultPick(it) }?.let { return it }
            AppLog.error(TAG, "admin RPC $rpc: unexpected response shape")
            throw AppException(AppError.ServerResponse)
        }

    /**
     * Reads a boolean RPC result; any other shape counts as success
     * (a failed call already throws from rpcRaw).
     */
    private fun booleanResult(raw: String): Boolean {
            // booleanOrNull parses the primitive's content strictly, so false or "false" gives
            // false. JSON null, objects, arrays and unparseable text all fall through to true.
            val element = runCatching {
                rpcJson.parseToJsonElement(raw)
            }.getOrNull()
            return (element as? JsonPrimitive)?.booleanOrNull ?: true
        }

    /**
     * The four list RPCs run one after another, and any failure fails the whole summary. The
     * deposit rows (named wallets here) supply both the deposit count and the pending count, while
     * the wallet count comes from the balance rows.
     */
    override suspend fun getSummary(): Result<AdminSummary> = runCatching {
            val wallets = rows<AdminWalletDeposit>("admin_list_wallet_deposits", rpc.rpcRaw("admin_list_wallet_deposits"))
            val customers = rows<AdminCustomer>("admin_list_customers", rpc.rpcRaw("admin_list_customers"))
            val wbal = rows<AdminWalletBalance>("admin_list_wallet_balances", rpc.rpcRaw("admin_list_wallet_balances"))
            val subs = rows<AdminSubscription>("admin_list_subscriptions", rpc.rpcRaw("admin_list_subscriptions"))
            AdminSummary(
                customers = customers.size,
                wallets = wbal.size,
                deposits = wallets.size,
                subscriptions = subs.size,
                pendingDeposits = wallets.count { isOpenStatus(it.status) }
            )
        }

    override suspend fun listShamCashTopUps(): Result<List<AdminShamCashTopUp>> = runCatching {
        rows<AdminShamCashTopUp>("admin_list_sham_cash_topups", rpc.rpcRaw("admin_list_sham_cash_topups"))
    }

    override suspend fun approveShamCashTopUp(requestId: String, creditedUsdt: Double): Result<Double> = runCatching {
            // The id must be a UUID, and the amount must be finite and within (0, 1,000,000]. So
            // 0, NaN and 1,000,000.01 are rejected, while exactly 1,000,000 passes.
            require(uuidRegex.matches(requestId)) { tr("معرّف غير صالح") }
            require(creditedUsdt.isFinite() && creditedUsdt > 0 && creditedUsdt <= 1_000_000) {
                tr("مبلغ USDT غير صالح")
            }
            val raw = rpc.rpcRaw("admin_approve_sham_cash_topup", buildJsonObject {
                put("p_request_id", requestId)
                put("p_credited_usdt_amount", creditedUsdt)
            })
            // The result is the first number found in the response, with keys containing "balance"
            // preferred.
            numberResult("admin_approve_sham_cash_topup", raw)
        }

    override suspend fun rejectShamCashTopUp(requestId: String, reason: String): Result<Boolean> = runCatching {
            require(uuidRegex.matches(requestId)) { tr("معرّف غير صالح") }
            // The blank check runs on the untrimmed reason, so a reason of only whitespace is
            // rejected, and the trimmed text is what gets sent.
            require(reason.isNotBlank()) { tr("سبب الرفض مطلوب") }
            val raw = rpc.rpcRaw("admin_reject_sham_cash_topup", buildJsonObject {
                put("p_request_id", requestId)
                put("p_reason", reason.trim())
            })
            booleanResult(raw)
        }

    override suspend fun listOrders(): Result<List<Order>> = runCatching {
        rows<Order>("admin_list_orders", rpc.rpcRaw("admin_list_orders"))
    }

    override suspend fun approveOrder(orderId: String, phoneNumber: String, expiryDate: String): Result<String> = runCatching {
            // Both values must be non-blank. The id is trimmed only when it is placed in the
            // payload.
            require(orderId.isNotBlank() && phoneNumber.isNotBlank()) { tr("رقم الهاتف وتاريخ الانتهاء مطلوبان") }
            // The regex checks only the shape. LocalDate.parse then rejects impossible dates such
            // as month 13 or day 31 in a 30-day month, by throwing into the Result.
            require(dateRegex.matches(expiryDate.trim())) { tr("صيغة التاريخ yyyy-MM-dd") }
            LocalDate.parse(expiryDate.trim()) // valid calendar date
            val raw = rpc.rpcRaw("admin_approve_order", buildJsonObject {
                put("p_order_id", orderId.trim())
                // Spaces, hyphens and parentheses are removed, so "+12 (34) 56-78" is sent as
                // "+12345678".
                put("p_phone_number", phoneNumber.replace(Regex("[\\s\\-()]+"), "").trim())
                put("p_expiry_date", expiryDate.trim())
            })
            // Strip the JSON string quotes from the returned value.
            raw.trim().removePrefix("\"").removeSuffix("\"")
        }

    /**
     * The response body is ignored. Success means only that rpcRaw returned.
     */
    override suspend fun rejectOrder(orderId: String, reason: String): Result<Unit> = runCatching {
            require(orderId.isNotBlank() && reason.isNotBlank()) { tr("سبب الرفض مطلوب") }
            rpc.rpcRaw("admin_reject_order", buildJsonObject {
                put("p_order_id", orderId)
                put("p_reason", reason.trim())
            })
            Unit
        }

    override suspend fun getReceiptUrl(path: String): Result<String> = runCatching {
            // A blank path or any path containing "..", such as "a/../b", is rejected before any
            // storage call. The signed URL from the payment-receipts bucket expires after five
            // minutes.
            require(path.isNotBlank() && !path.contains("..")) { tr("مسار غير صالح") }
            SupabaseClientProvider.client.storage["payment-receipts"]
                .createSignedUrl(path, expiresIn = 5.minutes)
        }

    override suspend fun listDeposits(): Result<List<AdminWalletDeposit>> = runCatching {
        rows<AdminWalletDeposit>("admin_list_wallet_deposits", rpc.rpcRaw("admin_list_wallet_deposits"))
    }

    override suspend fun listSubscriptions(): Result<List<AdminSubscription>> = runCatching {
        rows<AdminSubscription>("admin_list_subscriptions", rpc.rpcRaw("admin_list_subscriptions"))
    }

    /**
     * Accepts either an object or an array whose first element is an object. null, an empty array
     * or a scalar yields a default AppPaymentConfig, while malformed JSON throws into the Result.
     */
    override suspend fun getPaymentConfig(): Result<AppPaymentConfig> = runCatching {
            val json = rpcJson
            val raw = rpc.rpcRaw("get_payment_config")
            val element = json.parseToJsonElement(raw)
            val obj = when (element) {
                is JsonObject -> element
                is JsonArray -> element.firstOrNull() as? JsonObject
                else -> null
            } ?: return@runCatching AppPaymentConfig()
            json.decodeFromJsonElement(AppPaymentConfig.serializer(), obj)
        }

    /**
     * An empty wallet address is allowed. Otherwise it must be 0x followed by 40 hex digits, 42
     * characters in total. The network must be BEP20 in any letter case, yet it is not sent in the
     * payload.
     */
    override suspend fun updatePaymentConfig(config: AppPaymentConfig): Result<Unit> = runCatching {
            val wallet = config.binanceWalletAddress.trim()
            require(wallet.isEmpty() || bscRegex.matches(wallet)) {
                tr("عنوان محفظة BEP20 غير صالح (يبدأ بـ 0x ويتكون من 42 خانة)")
            }
            require(config.binanceNetwork.equals("BEP20", ignoreCase = true)) {
                tr("شبكة الإيداع المدعومة هي BEP20 فقط")
            }
            // These length limits are measured before trimming, so padding counts toward the 120
            // and 300 character caps. A rate of exactly 0 passes.
            require(config.shamCashName.length <= 120) {
                tr("اسم صاحب حساب شام كاش طويل جداً")
            }
            require(config.sypUsdRate.isFinite() && config.sypUsdRate >= 0 && config.sypUsdRate <= 10_000_000) {
                tr("سعر صرف الليرة غير صالح")
            }
            require(config.promoBannerText.length <= 300) {
                tr("نص البانر طويل (الحد 300 حرف)")
            }
            rpc.rpcRaw("admin_update_payment_config", buildJsonObject {
                put("p_binance_wallet_address", wallet)
                put("p_sham_cash_account", config.shamCashAccount.trim())
                put("p_sham_cash_name", config.shamCashName.trim())
                put("p_syp_usd_rate", config.sypUsdRate)
                put("p_promo_banner_text", config.promoBannerText.trim())
            })
            Unit
        }

    override suspend fun listServices(): Result<List<AdminService>> = runCatching {
        rows<AdminService>("admin_list_services", rpc.rpcRaw("admin_list_services"))
    }

    /**
     * A price of 0 is accepted. When draft.id is null, p_id is left out of the payload entirely,
     * and the currency is always sent as USDT whatever the draft holds.
     */
    override suspend fun upsertService(draft: ServiceDraft): Result<Unit> = runCatching {
            require(draft.name.isNotBlank()) { tr("اسم الخدمة مطلوب") }
            require(draft.price.isFinite() && draft.price >= 0 && draft.price <= 1_000_000) { tr("السعر غير صالح") }
            draft.id?.let { require(it.isNotBlank()) { tr("معرّف غير صالح") } }
            rpc.rpcRaw("admin_upsert_service", buildJsonObject {
                draft.id?.let { put("p_id", it.trim()) }
                put("p_name", draft.name.trim())
                put("p_country_code", draft.countryCode.trim())
                put("p_price", draft.price)
                put("p_currency", "USDT")
                put("p_description", draft.description.trim())
                put("p_is_active", draft.isActive)
            })
            Unit
        }

    override suspend fun deleteService(serviceId: String): Result<Unit> = runCatching {
            require(serviceId.isNotBlank()) { tr("معرّف غير صالح") }
            // Cancellation is rethrown first so it is never inspected as a server error. Other
            // failures are classified by their lowercased message text.
            try {
                rpc.rpcRaw("admin_delete_service", buildJsonObject { put("p_id", serviceId) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val msg = e.message.orEmpty().lowercase()
                // Reference errors mean the service is still in use.
                if (msg.contains("foreign key") || msg.contains("violates") || msg.contains("in_use")) {
                    throw AppException(AppError.ServiceInUse, e)
                }
                throw e
            }
            Unit
        }

    /**
     * Customers are joined with wallet balances by userId. If two balance rows share a userId,
     * associateBy keeps the last one.
     */
    override suspend fun listUsers(): Result<List<AdminUser>> = runCatching {
            val wbal = rows<AdminWalletBalance>("admin_list_wallet_balances", rpc.rpcRaw("admin_list_wallet_balances")).associateBy { it.userId }
            // Admin-role ids are best-effort: a failure leaves the role
            // unknown instead of failing the user list.
            val adminIds = runCatching {
                // This runCatching also swallows decode errors, so any failure here leaves
                // adminIds null and every role null. The list still loads.
                rows<UserIdRow>("admin_list_admin_ids", rpc.rpcRaw("admin_list_admin_ids")).map { it.userId }.toSet()
            }.getOrNull()
            val customers = rows<AdminCustomer>("admin_list_customers", rpc.rpcRaw("admin_list_customers"))
            // The output follows the order of the customer rows. A customer with no balance row
            // gets 0.0 in USDT.
            customers.map { c ->
                val bal = wbal[c.userId]
                AdminUser(
                    userId = c.userId,
                    email = c.email,
                    role = adminIds?.let { if (c.userId in it) "Admin" else "User" },
                    balance = bal?.balance ?: 0.0,
                    currency = bal?.currency ?: "USDT",
                    createdAt = c.createdAt
                )
            }
        }

    override suspend fun listWalletTransactions(limit: Int): Result<List<WalletTransaction>> =
        runCatching {
            // Both ends of 1..500 are inclusive, so 0 or 501 is rejected before any call.
            require(limit in 1..500) { tr("عدد الصفوف غير صالح") }
            rows<WalletTransaction>(
                "admin_list_wallet_transactions",
                rpc.rpcRaw(
                    "admin_list_wallet_transactions",
                    buildJsonObject { put("p_limit", limit) }
                )
            )
        }

    override suspend fun adjustWalletBalance(
        userId: String,
        amount: Double,
        note: String,
        requestId: String
    ): Result<Double> = runCatching {
            // The request id is checked first, then the user id. The amount must be finite,
            // nonzero and at most 1,000,000 in magnitude, so negative values pass.
            require(uuidRegex.matches(requestId)) { tr("معرّف العملية غير صالح") }
            require(uuidRegex.matches(userId)) { tr("معرّف غير صالح") }
            require(amount.isFinite() && amount != 0.0 && kotlin.math.abs(amount) <= 1_000_000) {
                tr("مبلغ USDT غير صالح")
            }
            require(note.isNotBlank()) { tr("ملاحظة التدقيق مطلوبة") }
            val raw = rpc.rpcRaw("admin_adjust_wallet_balance", buildJsonObject {
                put("p_user_id", userId)
                put("p_amount", amount)
                put("p_note", note.trim())
                put("p_request_id", requestId)
            })
            numberResult("admin_adjust_wallet_balance", raw)
        }

    override suspend fun assignSubscription(
        userId: String,
        serviceId: String,
        phoneNumber: String,
        accessCode: String,
        expiryDate: String
    ): Result<Unit> = runCatching {
            // Checks run in order: UUID user and non-blank service, non-blank phone and code, date
            // shape and calendar validity, code length after trimming.
            require(uuidRegex.matches(userId) && serviceId.isNotBlank()) { tr("اختر المستخدم والخدمة") }
            require(phoneNumber.isNotBlank() && accessCode.isNotBlank()) { tr("الرقم ورمز الوصول مطلوبان") }
            require(dateRegex.matches(expiryDate.trim())) { tr("صيغة التاريخ yyyy-MM-dd") }
            LocalDate.parse(expiryDate.trim())
            require(accessCode.trim().length in 8..256) {
                tr("رمز الوصول يجب أن يكون بين 8 و256 خانة")
            }
            // After separators are stripped, phoneRegex requires a plus sign, a nonzero digit and
            // 7 to 14 more digits, so 8 to 15 digits in all. "+1 234" fails.
            val phone = phoneNumber.replace(Regex("[\\s\\-()]+"), "").trim()
            require(phoneRegex.matches(phone)) { tr("رقم الهاتف غير صالح") }
            rpc.rpcRaw("admin_add_subscription_for_user", buildJsonObject {
                put("p_user_id", userId)
                put("p_service_id", serviceId.trim())
                put("p_access_code", accessCode.trim())
                put("p_phone_number", phone)
                put("p_expiry_date", expiryDate.trim())
                put("p_admin_note", "Assigned manually from admin panel")
            })
            Unit
        }

    override suspend fun sendSubscriptionSms(
        subscriptionId: String,
        sender: String,
        body: String
    ): Result<Unit> = runCatching {
            require(uuidRegex.matches(subscriptionId)) { tr("معرّف غير صالح") }
            require(sender.isNotBlank() && body.isNotBlank()) { tr("المرسل ونص الرسالة مطلوبان") }
            rpc.rpcRaw("admin_send_subscription_sms", buildJsonObject {
                put("p_subscription_id", subscriptionId)
                put("p_sender", sender.trim())
                put("p_body", body.trim())
            })
            Unit
        }

    /**
     * The note is optional. A blank note leaves p_note out of the payload rather than sending an
     * empty string.
     */
    override suspend fun approveDepositRequest(requestId: String, note: String): Result<Unit> = runCatching {
            require(uuidRegex.matches(requestId)) { tr("معرّف غير صالح") }
            rpc.rpcRaw("admin_approve_deposit_request", buildJsonObject {
                put("p_request_id", requestId)
                if (note.isNotBlank()) put("p_note", note.trim())
            })
            Unit
        }

    /**
     * Inserts one admin announcement per valid, distinct recipient into
     * the notifications table and returns the recipient count.
     */
    override suspend fun sendAdminNotification(
        userIds: List<String>, title: String, body: String
    ): Result<Int> = runCatching {
            // Title and body are trimmed before the emptiness check, so whitespace-only values are
            // rejected.
            val t = title.trim()
            val b = body.trim()
            require(t.isNotEmpty() && b.isNotEmpty()) { tr("عنوان الإشعار ونص الرسالة مطلوبان") }
            // Invalid ids are dropped silently and duplicates are removed after trimming. For
            // example, the same UUID given twice, once with spaces, plus "x" produces one row and
            // a return of 1. distinct is case-sensitive, so upper- and lowercase forms of one UUID
            // both stay.
            val ids = userIds.map { it.trim() }.filter(uuidRegex::matches).distinct()
            require(ids.isNotEmpty()) { tr("لا يوجد مستلمون صالحون") }
            val rows = ids.map { AdminNotifInsert(it, "admin_announcement", t, b, "sent") }
            // All rows go in a single insert. The returned count is the number of ids sent, not a
            // count read back from the server.
            SupabaseClientProvider.client.postgrest["notifications"].insert(rows)
            ids.size
        }

    /**
     * Sets a new access code and/or expiry date for a subscription; at
     * least one of them is required.
     */
    override suspend fun resetSubscriptionAccess(
        subscriptionId: String,
        accessCode: String,
        expiryDate: String
    ): Result<Unit> = runCatching {
            // At least one of code and expiry must be given. Each is validated only when present
            // and omitted from the payload when absent.
            require(subscriptionId.isNotBlank()) { tr("معرّف غير صالح") }
            val exp = expiryDate.trim()
            require(accessCode.isNotBlank() || exp.isNotEmpty()) {
                tr("أدخل رمزاً جديداً أو تاريخ انتهاء")
            }
            if (exp.isNotEmpty()) {
                require(dateRegex.matches(exp)) { tr("صيغة التاريخ yyyy-MM-dd") }
                LocalDate.parse(exp)
            }
            require(uuidRegex.matches(subscriptionId)) { tr("معرّف غير صالح") }
            if (accessCode.isNotBlank()) {
                // The 8 to 256 range applies to the trimmed code, matching what assignSubscription
                // accepts.
                require(accessCode.trim().length in 8..256) {
                    tr("رمز الوصول يجب أن يكون بين 8 و256 خانة")
                }
            }
            rpc.rpcRaw("admin_reset_subscription_access", buildJsonObject {
                put("p_subscription_id", subscriptionId)
                if (accessCode.isNotBlank()) put("p_access_code", accessCode.trim())
                if (exp.isNotEmpty()) put("p_expiry_date", exp)
            })
            Unit
        }

    /** Row shape for inserts into the notifications table. */
    @Serializable
    private data class AdminNotifInsert(
        val user_id: String,
        val event_type: String,
        val title: String,
        val body: String,
        val status: String
    )

    /**
     * TAG labels the log lines written by rows and numberResult.
     */
    private companion object {
        const val TAG = "AdminRepo"
    }

    /**
     * dateRegex checks only the yyyy-MM-dd shape. bscRegex accepts hex digits in either case.
     * uuidRegex accepts any hex digits in the 8-4-4-4-12 groups, with no version check.
     */
    private val dateRegex = Regex("^\\d{4}-\\d{2}-\\d{2}$")
    private val bscRegex = Regex("^0x[0-9a-fA-F]{40}$")
    private val phoneRegex = Regex("^\\+[1-9][0-9]{7,14}$")
    private val uuidRegex =
        Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
}
