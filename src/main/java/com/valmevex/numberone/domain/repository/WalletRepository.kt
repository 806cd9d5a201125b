/*
 * Declares the user's wallet operations. These are balance and history reads, service and order
 * listings, top-up requests, and service purchases paid either from the wallet or by external
 * payment backed by a receipt or transaction hash. Every method suspends and returns a Kotlin
 * Result. submitOrderPayment takes both a transaction hash and a receipt path for the same order
 * id.
 */
package com.valmevex.numberone.domain.repository

import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.PaymentOrderCreation
import com.valmevex.numberone.domain.model.Service
import com.valmevex.numberone.domain.model.ShamCashTopUp
import com.valmevex.numberone.domain.model.Wallet
import com.valmevex.numberone.domain.model.WalletOrderResult
import com.valmevex.numberone.domain.model.WalletTopUp
import com.valmevex.numberone.domain.model.WalletTransaction

interface WalletRepository {
    suspend fun getWallet(): Result<Wallet>
    suspend fun getTransactions(): Result<List<WalletTransaction>>
    suspend fun getServices(): Result<List<Service>>
    suspend fun getMyOrders(): Result<List<Order>>
    suspend fun createTopUpRequest(request: CreateWalletTopUp): Result<WalletTopUp>
    suspend fun getMyTopUpRequests(): Result<List<WalletTopUp>>
    /**
     * Creating a ShamCash top-up and submitting its receipt are separate calls. The receipt call
     * takes a request id plus the raw bytes, MIME type and file extension.
     */
    suspend fun createShamCashTopUp(paymentMethod: String, paidAmount: Double): Result<String>
    suspend fun getMyShamCashTopUps(): Result<List<ShamCashTopUp>>
    suspend fun submitShamCashReceipt(requestId: String, bytes: ByteArray, mimeType: String, extension: String): Result<Boolean>
    suspend fun purchaseServiceWithWallet(serviceId: String, requestId: String): Result<WalletOrderResult>
    // Default ignores months and falls back to a single-period purchase.
    suspend fun purchaseServiceWithWalletMonths(serviceId: String, requestId: String, months: Int): Result<WalletOrderResult> =
        purchaseServiceWithWallet(serviceId, requestId)
    suspend fun createOrder(serviceId: String): Result<PaymentOrderCreation>
    // Default ignores months and falls back to a single-period order.
    suspend fun createOrderWithMonths(serviceId: String, months: Int): Result<PaymentOrderCreation> =
        createOrder(serviceId)

    suspend fun uploadReceipt(orderId: String, bytes: ByteArray, mimeType: String, extension: String): Result<String>
    suspend fun submitOrderPayment(orderId: String, transactionHash: String, receiptPath: String): Result<Boolean>
    /**
     * Deposits have two hash-based calls: submitDepositTransaction yields a Boolean, while
     * verifyDeposit yields a String.
     */
    suspend fun submitDepositTransaction(requestId: String, transactionHash: String): Result<Boolean>
    suspend fun verifyDeposit(requestId: String, transactionHash: String): Result<String>
}
