/*
 * Checks wallet, deposit, order and Sham Cash requests on the device, then passes them to a
 * WalletDataSource, which is the Supabase-backed one unless another is supplied. Each public
 * method wraps its work in runCatching, so a failed input check, a missing session or a data
 * source error comes back as a failed Result rather than being thrown. Most methods trim and
 * validate their input first, then read the signed-in user's id, and only then call the data
 * source. The one-month order and wallet purchase methods delegate to their months versions with
 * one month.
 */
package com.valmevex.numberone.data.repository

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.data.remote.SupabaseClientProvider
import com.valmevex.numberone.data.remote.SupabaseWalletDataSource
import com.valmevex.numberone.data.remote.WalletDataSource
import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.PaymentOrderCreation
import com.valmevex.numberone.domain.model.Service
import com.valmevex.numberone.domain.model.ShamCashTopUp
import com.valmevex.numberone.domain.model.Wallet
import com.valmevex.numberone.domain.model.WalletOrderResult
import com.valmevex.numberone.domain.model.WalletTopUp
import com.valmevex.numberone.domain.model.WalletTransaction
import com.valmevex.numberone.domain.repository.WalletRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth

class WalletRepositoryImpl(
    private val walletDataSource: WalletDataSource = SupabaseWalletDataSource(),
) : WalletRepository {

    /**
     * Used only to read the current auth session; every data request goes through
     * walletDataSource.
     */
    private val supabase: SupabaseClient = SupabaseClientProvider.client

    /**
     * Throws IllegalStateException with a localized message when no user is signed in. Methods
     * that ignore the returned id call it purely as a sign-in guard, so a signed-out caller never
     * reaches the data source.
     */
    private fun currentUserId(): String {
        return supabase.auth.currentUserOrNull()?.id
            ?: throw IllegalStateException(tr("يرجى تسجيل الدخول أولاً"))
    }

    /**
     * Trims the value, then accepts only the 8-4-4-4-12 hexadecimal UUID layout in either letter
     * case and returns the trimmed form. Anything else fails with IllegalArgumentException, which
     * runCatching turns into a failed Result.
     */
    private fun requireUuid(value: String): String {
        val trimmed = value.trim()
        require(UUID_REGEX.matches(trimmed)) { tr("معرّف غير صالح") }
        return trimmed
    }

    /**
     * Service ids only need to be non-blank after trimming; unlike requireUuid, no format is
     * enforced.
     */
    private fun requireServiceId(value: String): String {
        val trimmed = value.trim()
        require(trimmed.isNotBlank()) { tr("معرّف الخدمة غير صالح") }
        return trimmed
    }

    /**
     * Trims the value, drops a leading 0x or 0X, requires exactly 64 hex digits, then lowercases.
     * For example, " 0xAB" followed by 62 more digits becomes "ab" plus those digits in lower
     * case, while 63 or 65 digits are rejected.
     */
    private fun normalizeTxHash(raw: String): String {
        val value = raw.trim().removePrefix("0x").removePrefix("0X")
        require(TX_HASH_REGEX.matches(value)) { tr("أدخل رقم معاملة صالحاً بطول 64 خانة") }
        return value.lowercase()
    }

    override suspend fun getWallet(): Result<Wallet> = runCatching {
        walletDataSource.getWallet(currentUserId())
    }

    override suspend fun getTransactions(): Result<List<WalletTransaction>> = runCatching {
        walletDataSource.getTransactions(currentUserId())
    }

    override suspend fun createTopUpRequest(request: CreateWalletTopUp): Result<WalletTopUp> = runCatching {
        // isFinite rejects NaN and infinities. The upper bound is inclusive, so 100000.0 passes
        // and 0.0 does not.
        require(request.amount.isFinite() && request.amount > 0.0 && request.amount <= MAX_TOP_UP) {
            tr("المبلغ يجب أن يكون أكبر من صفر وأقل من 100000 USDT")
        }
        walletDataSource.createTopUpRequest(currentUserId(), request)
    }

    override suspend fun getMyTopUpRequests(): Result<List<WalletTopUp>> = runCatching {
        walletDataSource.getMyTopUpRequests(currentUserId())
    }

    override suspend fun submitDepositTransaction(
        requestId: String,
        transactionHash: String,
    ): Result<Boolean> = runCatching {
        val requestIdValue = requireUuid(requestId)
        val txHash = normalizeTxHash(transactionHash)
        currentUserId()
        walletDataSource.submitDepositTransaction(requestIdValue, txHash)
    }

    override suspend fun verifyDeposit(
        requestId: String,
        transactionHash: String,
    ): Result<String> = runCatching {
        val requestIdValue = requireUuid(requestId)
        // A blank hash is not validated and is sent as an empty string, so verification can be
        // asked for without a hash.
        val txHash = if (transactionHash.isBlank()) "" else normalizeTxHash(transactionHash)
        currentUserId()
        walletDataSource.verifyDeposit(requestIdValue, txHash)
    }

    override suspend fun getServices(): Result<List<Service>> = runCatching {
        currentUserId()
        walletDataSource.getServices()
    }

    override suspend fun getMyOrders(): Result<List<Order>> = runCatching {
        walletDataSource.getMyOrders(currentUserId())
    }

    override suspend fun createOrder(serviceId: String): Result<PaymentOrderCreation> =
        createOrderWithMonths(serviceId, 1)

    override suspend fun createOrderWithMonths(
        serviceId: String,
        months: Int,
    ): Result<PaymentOrderCreation> = runCatching {
        val serviceIdValue = requireServiceId(serviceId)

        currentUserId()

        // Months outside 1..24 are clamped rather than rejected, so 0 becomes 1 and 36 becomes 24.
        walletDataSource.createOrderWithMonths(serviceIdValue, months.coerceIn(1, 24))
    }

    override suspend fun uploadReceipt(
        orderId: String,
        bytes: ByteArray,
        mimeType: String,
        extension: String,
    ): Result<String> = runCatching {
        val orderIdValue = requireUuid(orderId)
        currentUserId()
        walletDataSource.uploadReceipt(orderIdValue, bytes, mimeType, extension)
    }

    override suspend fun submitOrderPayment(
        orderId: String,
        transactionHash: String,
        receiptPath: String,
    ): Result<Boolean> = runCatching {
        val orderIdValue = requireUuid(orderId)
        val txHash = normalizeTxHash(transactionHash)
        // The id is kept here because the receipt path check below is built from it.
        val userId = currentUserId()
        // The receipt must live under the caller's own folder for this order
        require(receiptPath.startsWith("$userId/$orderIdValue/") && !receiptPath.contains("..")) {
            tr("مسار الإيصال غير صالح")
        }
        walletDataSource.submitOrderPayment(orderIdValue, txHash, receiptPath)
    }

    override suspend fun purchaseServiceWithWallet(
        serviceId: String,
        requestId: String,
    ): Result<WalletOrderResult> = purchaseServiceWithWalletMonths(serviceId, requestId, 1)

    override suspend fun purchaseServiceWithWalletMonths(
        serviceId: String,
        requestId: String,
        months: Int,
    ): Result<WalletOrderResult> = runCatching {
        val serviceIdValue = requireServiceId(serviceId)
        val requestIdValue = requireUuid(requestId)

        currentUserId()

        walletDataSource.purchaseServiceWithWalletMonths(
            serviceId = serviceIdValue,
            requestId = requestIdValue,
            months = months.coerceIn(1, 24),
        )
    }

    override suspend fun createShamCashTopUp(
        paymentMethod: String,
        paidAmount: Double,
    ): Result<String> = runCatching {
        // Only these two method codes are accepted, and the amount ceiling below is chosen from
        // them.
        require(paymentMethod == "SHAM_CASH_SYP" || paymentMethod == "SHAM_CASH_USD") {
            tr("طريقة الدفع غير مدعومة")
        }
        // The SYP ceiling is 100 billion and the USD ceiling is 100000, both inclusive. A payment
        // of 150000 therefore fails for SHAM_CASH_USD but passes for SHAM_CASH_SYP.
        val maxAmount = if (paymentMethod == "SHAM_CASH_SYP") {
            100_000_000_000.0
        } else {
            100_000.0
        }
        require(paidAmount.isFinite() && paidAmount > 0 && paidAmount <= maxAmount) {
            tr("أدخل مبلغاً صحيحاً")
        }
        currentUserId()
        walletDataSource.createShamCashTopUp(paymentMethod, paidAmount)
    }

    override suspend fun submitShamCashReceipt(
        requestId: String,
        bytes: ByteArray,
        mimeType: String,
        extension: String,
    ): Result<Boolean> = runCatching {
        val requestIdValue = requireUuid(requestId)
        currentUserId()
        walletDataSource.submitShamCashReceipt(requestIdValue, bytes, mimeType, extension)
    }

    override suspend fun getMyShamCashTopUps(): Result<List<ShamCashTopUp>> = runCatching {
        currentUserId()
        walletDataSource.getMyShamCashTopUps()
    }

    private companion object {
        /**
         * Inclusive upper bound on createTopUpRequest amounts.
         */
        const val MAX_TOP_UP = 100_000.0
        val UUID_REGEX = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
        /**
         * Matches the hash after normalizeTxHash has removed the 0x prefix, so the prefix itself
         * is never part of the match.
         */
        val TX_HASH_REGEX = Regex("^[0-9a-fA-F]{64}$")
    }
}
