/*
 * Declares the admin-side operations as suspend functions, so each must be called from a
 * coroutine. The reads cover the summary, users, orders, deposits, ShamCash top-ups,
 * subscriptions, wallet transactions, services and payment config. The writes cover approving or
 * rejecting requests, editing services, adjusting balances, notifying users and managing
 * subscription access. Each method reports its outcome as a Kotlin Result, so callers must check
 * for success or failure instead of getting a bare value.
 */
package com.valmevex.numberone.domain.repository

import com.valmevex.numberone.domain.model.AdminService
import com.valmevex.numberone.domain.model.AdminShamCashTopUp
import com.valmevex.numberone.domain.model.AdminSubscription
import com.valmevex.numberone.domain.model.AdminSummary
import com.valmevex.numberone.domain.model.AdminUser
import com.valmevex.numberone.domain.model.AdminWalletDeposit
import com.valmevex.numberone.domain.model.AppPaymentConfig
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.ServiceDraft
import com.valmevex.numberone.domain.model.WalletTransaction

interface AdminRepository {
    suspend fun getSummary(): Result<AdminSummary>
    suspend fun listUsers(): Result<List<AdminUser>>
    suspend fun listOrders(): Result<List<Order>>
    suspend fun listDeposits(): Result<List<AdminWalletDeposit>>
    suspend fun listShamCashTopUps(): Result<List<AdminShamCashTopUp>>
    suspend fun listSubscriptions(): Result<List<AdminSubscription>>
    /**
     * When no argument is given, the limit is 100.
     */
    suspend fun listWalletTransactions(limit: Int = 100): Result<List<WalletTransaction>>
    suspend fun listServices(): Result<List<AdminService>>
    suspend fun upsertService(draft: ServiceDraft): Result<Unit>
    suspend fun deleteService(serviceId: String): Result<Unit>
    suspend fun getPaymentConfig(): Result<AppPaymentConfig>
    suspend fun updatePaymentConfig(config: AppPaymentConfig): Result<Unit>
    suspend fun getReceiptUrl(path: String): Result<String>
    /**
     * Unlike rejectOrder, approval takes the phone number and expiry date for the order and yields
     * a String on success.
     */
    suspend fun approveOrder(orderId: String, phoneNumber: String, expiryDate: String): Result<String>
    suspend fun rejectOrder(orderId: String, reason: String): Result<Unit>
    /**
     * The note is optional, so callers may approve with only the request id.
     */
    suspend fun approveDepositRequest(requestId: String, note: String = ""): Result<Unit>
    /**
     * The caller supplies the USDT amount to credit, and a successful Result carries back a
     * Double.
     */
    suspend fun approveShamCashTopUp(requestId: String, creditedUsdt: Double): Result<Double>
    suspend fun rejectShamCashTopUp(requestId: String, reason: String): Result<Boolean>
    /**
     * The requestId travels with the amount and note, and success carries a Double rather than
     * Unit.
     */
    suspend fun adjustWalletBalance(userId: String, amount: Double, note: String, requestId: String): Result<Double>
    suspend fun sendAdminNotification(userIds: List<String>, title: String, body: String): Result<Int>
    suspend fun assignSubscription(userId: String, serviceId: String, phoneNumber: String, accessCode: String, expiryDate: String): Result<Unit>
    suspend fun resetSubscriptionAccess(subscriptionId: String, accessCode: String, expiryDate: String): Result<Unit>
    suspend fun sendSubscriptionSms(subscriptionId: String, sender: String, body: String): Result<Unit>
}
