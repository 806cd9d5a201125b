/*
 * Implements WalletDataSource against a Supabase backend. Most calls go through Postgres RPC
 * functions via rpcRaw, and the raw JSON text is decoded with rpcJson. A few calls read tables
 * directly, one calls an edge function and one uploads to storage. List results are narrowed with
 * firstOrNull, first or single, depending on how strictly a row is expected. Receipt uploads check
 * size, MIME type and leading bytes before writing under the signed-in user's folder, and
 * submitShamCashReceipt feeds the stored path into a second RPC.
 */
package com.valmevex.numberone.data.remote

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.PaymentOrderCreation
import com.valmevex.numberone.domain.model.Service
import com.valmevex.numberone.domain.model.ShamCashTopUp
import com.valmevex.numberone.domain.model.Wallet
import com.valmevex.numberone.domain.model.WalletOrderResult
import com.valmevex.numberone.domain.model.WalletTopUp
import com.valmevex.numberone.domain.model.WalletTransaction
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import io.ktor.client.call.body
import io.ktor.http.ContentType
import java.util.UUID
import kotlin.text.Charsets
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SupabaseWalletDataSource : WalletDataSource {
    /**
     * The shared client is taken once, when the object is built, and is the only state held.
     */
    private val supabase = SupabaseClientProvider.client

    /**
     * The RPC gets no arguments, so userId is only used to build an empty Wallet when no summary
     * row comes back.
     */
    override suspend fun getWallet(userId: String): Wallet =
        supabase.postgrest.rpcRaw("wallet_get_my_summary", null).let { rpcJson.decodeFromString<List<Wallet>>(it) }.firstOrNull() ?: Wallet(userId = userId)

    /**
     * Sends p_limit 50 and not userId, so at most 50 transactions are decoded.
     */
    override suspend fun getTransactions(userId: String): List<WalletTransaction> =
        supabase.postgrest.rpcRaw("wallet_get_my_transactions", buildJsonObject { put("p_limit", 50) }).let { rpcJson.decodeFromString<List<WalletTransaction>>(it) }

    override suspend fun createTopUpRequest(userId: String, request: CreateWalletTopUp): WalletTopUp {
        // first() throws NoSuchElementException if the RPC returns an empty list.
        val result = supabase.postgrest.rpcRaw("wallet_create_deposit_request_v2", buildJsonObject { put("p_amount", request.amount) }).let { rpcJson.decodeFromString<List<CreateDepositResult>>(it) }.first()
        // Re-reads the latest 30 requests to return the full row. If the new id is not among them,
        // a WalletTopUp with only the id and amountToSend is returned.
        return getMyTopUpRequests(userId).firstOrNull { it.id == result.requestId } ?: WalletTopUp(id = result.requestId, requestedAmount = result.amountToSend)
    }

    override suspend fun getMyTopUpRequests(userId: String): List<WalletTopUp> =
        supabase.postgrest.rpcRaw("wallet_get_my_deposit_requests", buildJsonObject { put("p_limit", 30) }).let { rpcJson.decodeFromString<List<WalletTopUp>>(it) }

    override suspend fun submitDepositTransaction(requestId: String, transactionHash: String): Boolean =
        supabase.postgrest.rpcRaw("wallet_submit_deposit_tx", buildJsonObject { put("p_request_id", requestId); put("p_transaction_hash", transactionHash) }).let { rpcJson.decodeFromString<Boolean>(it) }

    override suspend fun verifyDeposit(requestId: String, transactionHash: String): String {
        val response = supabase.functions.invoke(
            function = "verify-binance-deposit",
            body = buildJsonObject { put("request_id", requestId); put("transaction_hash", transactionHash) }
        )
        val body = response.body<VerifyResponse>()
        // Returns the first non-null of error, message and status, so an error text wins even when
        // status is also set. If all three are null, the tr-wrapped default text is returned.
        return body.error ?: body.message ?: body.status ?: tr("تم إرسال طلب التحقق")
    }

    /**
     * Puts id chatgpt first, then the rest by name. For example, rows named Zoom, X (chatgpt) and
     * Adobe come back as X, Adobe, Zoom.
     */
    override suspend fun getServices(): List<Service> =
        rpcJson.decodeFromString<List<Service>>(supabase.postgrest.from("services").select().data)
            .sortedWith(compareBy<Service> { if (it.id == "chatgpt") 0 else 1 }.thenBy { it.name })

    /**
     * Keeps rows whose user_id equals userId, newest created_at first.
     */
    override suspend fun getMyOrders(userId: String): List<Order> =
        rpcJson.decodeFromString<List<Order>>(supabase.postgrest.from("orders").select { filter { eq("user_id", userId) }; order("created_at", io.github.jan.supabase.postgrest.query.Order.DESCENDING) }.data)

    /**
     * Passes one month, so no p_period is sent.
     */
    override suspend fun createOrder(serviceId: String): PaymentOrderCreation = createOrderWithMonths(serviceId, 1)

    /**
     * Months only count at 12 or more. For example, 6 sends only p_service_id, while 12 and 24
     * both add p_period yearly. single() throws unless exactly one row comes back.
     */
    override suspend fun createOrderWithMonths(serviceId: String, months: Int): PaymentOrderCreation =
        supabase.postgrest.rpcRaw("create_order", buildJsonObject {
            put("p_service_id", serviceId)
            // Sent as create_wallet_order sends it: twelve or more months is "yearly".
            if (months >= 12) put("p_period", "yearly")
        }).let { rpcJson.decodeFromString<List<PaymentOrderCreation>>(it) }.single()

    override suspend fun uploadReceipt(orderId: String, bytes: ByteArray, mimeType: String, extension: String): String {
        // Size must be from 1 byte up to 5,242,880 bytes inclusive. require throws
        // IllegalArgumentException with the tr-wrapped message.
        require(bytes.isNotEmpty() && bytes.size <= 5 * 1024 * 1024) { tr("إيصال الدفع يجب ألا يتجاوز 5 ميغابايت") }
        require(mimeType in setOf("image/jpeg", "image/png", "image/webp")) { tr("صيغة الإيصال غير مدعومة") }
        // Compares the leading bytes with the declared type, so a file of another kind is rejected
        // even when the MIME type is allowed.
        require(bytes.matchesImageSignature(mimeType)) { tr("ملف الإيصال ليس صورة صالحة") }
        // error throws IllegalStateException when the auth session has no current user.
        val userId = supabase.auth.currentUserOrNull()?.id ?: error(tr("يرجى تسجيل الدخول"))
        // The extension comes from the already checked MIME type, and the else branch covers
        // image/jpeg.
        val safeExt = when (mimeType) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> "jpg"
        }
        // Gives a path such as u1/o9/<uuid>.png. The random name keeps repeated uploads for one
        // order apart, and this same path is returned for storing in later RPCs.
        val path = "$userId/$orderId/${UUID.randomUUID()}.$safeExt"
        val contentType = when (mimeType) {
            "image/png" -> ContentType.Image.PNG
            "image/webp" -> ContentType.parse("image/webp")
            else -> ContentType.Image.JPEG
        }
        // Writes into the payment-receipts bucket with the content type matching the checked MIME
        // type.
        supabase.storage.get("payment-receipts").upload(path, bytes) { this.contentType = contentType }
        return path
    }

    /**
     * JPEG must start with FF D8 FF, and PNG with 0x89 followed by the letters PNG. WebP must have
     * RIFF at offset 0 and WEBP at offset 8, read as ISO-8859-1 so each byte maps to one
     * character. Any other MIME type fails.
     */
    private fun ByteArray.matchesImageSignature(mimeType: String): Boolean = when (mimeType) {
        "image/jpeg" -> size > 3 && this[0] == 0xFF.toByte() && this[1] == 0xD8.toByte() && this[2] == 0xFF.toByte()
        "image/png" -> size > 8 && this[0] == 0x89.toByte() && this[1] == 'P'.code.toByte() && this[2] == 'N'.code.toByte() && this[3] == 'G'.code.toByte()
        "image/webp" -> size > 12 && String(this, 0, 4, Charsets.ISO_8859_1) == "RIFF" && String(this, 8, 4, Charsets.ISO_8859_1) == "WEBP"
        else -> false
    }

    /**
     * transactionHash and receiptPath may each be null and are then sent as JSON null.
     */
    override suspend fun submitOrderPayment(orderId: String, transactionHash: String?, receiptPath: String?): Boolean =
        supabase.postgrest.rpcRaw("submit_order_payment", buildJsonObject { put("p_order_id", orderId); put("p_transaction_ref", transactionHash); put("p_receipt_path", receiptPath) }).let { rpcJson.decodeFromString<Boolean>(it) }

    override suspend fun purchaseServiceWithWallet(serviceId: String, requestId: String): WalletOrderResult =
        purchaseServiceWithWalletMonths(serviceId, requestId, 1)

    /**
     * Follows the same month rule as createOrderWithMonths and also sends requestId as
     * p_request_id. single() throws unless exactly one row is returned.
     */
    override suspend fun purchaseServiceWithWalletMonths(serviceId: String, requestId: String, months: Int): WalletOrderResult =
        supabase.postgrest.rpcRaw("create_wallet_order", buildJsonObject {
            put("p_service_id", serviceId)
            put("p_request_id", requestId)
            if (months >= 12) put("p_period", "yearly")
        }).let { rpcJson.decodeFromString<List<WalletOrderResult>>(it) }.single()

    /**
     * The RPC result is decoded as one JSON string.
     */
    override suspend fun createShamCashTopUp(paymentMethod: String, paidAmount: Double): String =
        supabase.postgrest.rpcRaw("wallet_create_sham_cash_topup_request", buildJsonObject {
            put("p_payment_method", paymentMethod)
            put("p_paid_amount", paidAmount)
        }).let { rpcJson.decodeFromString<String>(it) }

    override suspend fun submitShamCashReceipt(requestId: String, bytes: ByteArray, mimeType: String, extension: String): Boolean {
        // Uses the top-up request id in place of an order id, so the file lands under
        // userId/requestId/. If validation or the upload throws, the RPC is not called.
        val receiptPath = uploadReceipt(requestId, bytes, mimeType, extension)
        return supabase.postgrest.rpcRaw("wallet_submit_sham_cash_topup_receipt", buildJsonObject {
            put("p_request_id", requestId)
            put("p_receipt_path", receiptPath)
        }).let { rpcJson.decodeFromString<Boolean>(it) }
    }

    /**
     * Private row shapes for settings and verify replies. Missing fields decode to null, or false
     * for isEnabled.
     */
    @Serializable private data class VerifyResponse(val status: String? = null, val message: String? = null, val error: String? = null)
    @Serializable private data class PayRow(val category: String? = null, @SerialName("wallet_address") val walletAddress: String? = null, @SerialName("is_enabled") val isEnabled: Boolean = false)
    @Serializable private data class AppRow(@SerialName("bsc_wallet_address") val bsc: String? = null, @SerialName("sham_cash_account") val shamAcc: String? = null, @SerialName("sham_cash_name") val shamName: String? = null)

    @Serializable
    data class LiveDepositConfig(
        val usdtAddress: String? = null,
        val shamAccount: String? = null,
        val shamName: String? = null
    )

    /**
     * Each table read is wrapped on its own, so a failed read becomes an empty list and the other
     * table can still supply values. The outer runCatching turns any other failure into an empty
     * LiveDepositConfig.
     */
    suspend fun getLiveDepositConfig(): LiveDepositConfig = runCatching {
        val pay = runCatching {
            rpcJson.decodeFromString<List<PayRow>>(
                supabase.postgrest.from("payment_settings").select().data
            )
        }.getOrDefault(emptyList())

        /**
         * Only the first app_settings row is used.
         */
        val app = runCatching {
            rpcJson.decodeFromString<List<AppRow>>(
                supabase.postgrest.from("app_settings").select().data
            )
        }.getOrDefault(emptyList()).firstOrNull()

        /**
         * Takes the first enabled payment_settings row. A blank or whitespace-only address becomes
         * null, so an address of "  " falls back to the app_settings bsc value.
         */
        val usdtFromPayments = pay.firstOrNull { it.isEnabled }
            ?.walletAddress
            ?.trim()
            ?.ifBlank { null }

        val usdtFromApp = app?.bsc
            ?.trim()
            ?.ifBlank { null }

        LiveDepositConfig(
            usdtAddress = usdtFromPayments ?: usdtFromApp,
            shamAccount = app?.shamAcc?.trim()?.ifBlank { null },
            shamName = app?.shamName?.trim()?.ifBlank { null }
        )
    }.getOrElse { LiveDepositConfig() }

    /**
     * Sends p_limit 50, so at most 50 top-ups are decoded.
     */
    override suspend fun getMyShamCashTopUps(): List<ShamCashTopUp> =
        supabase.postgrest.rpcRaw("wallet_get_my_sham_cash_topups", buildJsonObject { put("p_limit", 50) })
            .let { rpcJson.decodeFromString<List<ShamCashTopUp>>(it) }
}
