/*
 * Declares the suspend operations the data layer uses to read the signed-in user's services,
 * wallet, transactions, orders and top-ups, and to create top-ups, wallet purchases, orders,
 * ShamCash requests, receipts and deposit checks. Callers obtain a request or order id from a
 * create call, then pass it to the submit, verify or upload calls. Only the two month-based
 * variants have default bodies.
 */
package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.PaymentOrderCreation
import com.valmevex.numberone.domain.model.Service
import com.valmevex.numberone.domain.model.ShamCashTopUp
import com.valmevex.numberone.domain.model.Wallet
import com.valmevex.numberone.domain.model.WalletOrderResult
import com.valmevex.numberone.domain.model.WalletTopUp
import com.valmevex.numberone.domain.model.WalletTransaction

interface WalletDataSource {
    suspend fun getServices(): List<Service>
    suspend fun getWallet(userId: String): Wallet
    suspend fun getTransactions(userId: String): List<WalletTransaction>
    suspend fun getMyOrders(userId: String): List<Order>
    suspend fun getMyTopUpRequests(userId: String): List<WalletTopUp>
    suspend fun getMyShamCashTopUps(): List<ShamCashTopUp>
    suspend fun createTopUpRequest(userId: String, request: CreateWalletTopUp): WalletTopUp
    suspend fun purchaseServiceWithWallet(serviceId: String, requestId: String): WalletOrderResult
    /**
     * By default the months argument is discarded and the single-purchase call is made, so an
     * implementation must override this for the month count to have any effect.
     */
    suspend fun purchaseServiceWithWalletMonths(
        serviceId: String,
        requestId: String,
        months: Int,
    ): WalletOrderResult = purchaseServiceWithWallet(serviceId, requestId)
    suspend fun createOrder(serviceId: String): PaymentOrderCreation
    /**
     * Also drops months unless overridden; for example, createOrderWithMonths(id, 6) then equals
     * createOrder(id).
     */
    suspend fun createOrderWithMonths(serviceId: String, months: Int): PaymentOrderCreation =
        createOrder(serviceId)
    suspend fun createShamCashTopUp(paymentMethod: String, paidAmount: Double): String
    suspend fun submitShamCashReceipt(
        requestId: String,
        bytes: ByteArray,
        mimeType: String,
        extension: String,
    ): Boolean
    suspend fun submitDepositTransaction(requestId: String, transactionHash: String): Boolean
    suspend fun verifyDeposit(requestId: String, transactionHash: String): String
    suspend fun submitOrderPayment(
        orderId: String,
        transactionHash: String?,
        receiptPath: String?,
    ): Boolean
    suspend fun uploadReceipt(
        orderId: String,
        bytes: ByteArray,
        mimeType: String,
        extension: String,
    ): String
}
