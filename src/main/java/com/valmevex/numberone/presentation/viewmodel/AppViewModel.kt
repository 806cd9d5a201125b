/*
 * Holds the observable Compose state for the wallet, USDT and Sham Cash top-ups, store purchases,
 * manual orders, subscriptions and SMS, and updates it from the repositories in AppContainer. Each
 * network action validates its input first, setting error and returning early on bad input, and
 * only then hands a suspend block to run, which owns loading, error and message. Selection fields
 * such as selectedDeposit, shamSelected and pendingOrder carry an id from a create call to the
 * later verify or submit call, so the create step has to come first. signOut cancels running work
 * before clearing every field, so the next session starts from the initial values.
 */
package com.valmevex.numberone.presentation.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.session.SessionEvents
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.PaymentOrderCreation
import com.valmevex.numberone.domain.model.Service
import com.valmevex.numberone.domain.model.ShamCashTopUp
import com.valmevex.numberone.domain.model.SmsMessage
import com.valmevex.numberone.domain.model.Subscription
import com.valmevex.numberone.domain.model.Wallet
import com.valmevex.numberone.domain.model.WalletTopUp
import com.valmevex.numberone.domain.model.WalletTransaction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.util.UUID

class AppViewModel : ViewModel() {
    /**
     * The three fields work as one status trio: run sets loading for the length of a task and
     * clears error and message at its start, and fail sets error while clearing message.
     */
    var loading by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set
    var message by mutableStateOf<String?>(null); private set

    var wallet by mutableStateOf(Wallet()); private set
    var transactions by mutableStateOf<List<WalletTransaction>>(emptyList()); private set
    var deposits by mutableStateOf<List<WalletTopUp>>(emptyList()); private set
    var services by mutableStateOf<List<Service>>(emptyList()); private set
    var subscriptions by mutableStateOf<List<Subscription>>(emptyList()); private set
    var sms by mutableStateOf<List<SmsMessage>>(emptyList()); private set
    // SMS read-state: number of messages already seen, used for the unread badge.
    var smsSeenCount by mutableStateOf(0); private set
    /**
     * Worked example: with 5 messages and 3 seen the badge shows 2; if a new access code loads 2
     * messages while 5 were seen, 2 - 5 is coerced to 0 instead of going negative.
     */
    val unreadSmsCount: Int get() = (sms.size - smsSeenCount).coerceAtLeast(0)
    fun markSmsSeen() { smsSeenCount = sms.size }
    var history by mutableStateOf<List<Order>>(emptyList()); private set
    /**
     * The input fields are kept private and exposed through read-only getters and setX functions,
     * so only this class and its callers' explicit setters can change them.
     */
    private var _accessCode by mutableStateOf("")
    private var _amount by mutableStateOf("")
    /** Transaction hash entered for a manual crypto payment. */
    private var _txHash by mutableStateOf("")
    var selectedDeposit by mutableStateOf(""); private set
    var pendingOrder by mutableStateOf<PaymentOrderCreation?>(null); private set
    /** Sham Cash top-up area state (separate from the manual USDT request journey above). */
    var shamTopUps by mutableStateOf<List<ShamCashTopUp>>(emptyList()); private set
    var shamSelected by mutableStateOf(""); private set
    /**
     * This default is restored by clearSessionState, so the picker starts on the same method after
     * sign-out.
     */
    private var _shamMethod by mutableStateOf("SHAM_CASH_SYP")
    private var _shamAmount by mutableStateOf("")
    /**
     * Maps a service id to the request id sent with buy; a retry for the same service reuses the
     * id until the purchase succeeds or fails for insufficient balance. It is a plain map, not
     * Compose state, so the UI never observes it.
     */
    private val walletRequestIds = mutableMapOf<String, String>()

    /**
     * Accepts exactly 64 hex digits with an optional 0x or 0X prefix; a 66-character "0x" plus 64
     * hex digits matches, while 63 digits or any non-hex letter fails.
     */
    private val txHashRegex = Regex("^(0[xX])?[0-9a-fA-F]{64}$")

    val accessCode: String get() = _accessCode
    val amount: String get() = _amount
    val txHash: String get() = _txHash
    val shamMethod: String get() = _shamMethod
    val shamAmount: String get() = _shamAmount

    fun setAccessCode(v: String) { _accessCode = v }
    fun setAmount(v: String) { _amount = v }
    fun setTxHash(v: String) { _txHash = v }
    fun selectDeposit(v: String) { selectedDeposit = v }
    fun selectSham(v: String) { shamSelected = v }
    fun setShamMethod(v: String) { _shamMethod = v }
    fun setShamAmount(v: String) { _shamAmount = v }
    fun fail(msg: String) { error = msg; message = null }
    /**
     * loading is left alone here because the finally block in run resets it when signOut cancels
     * the running tasks.
     */
    private fun clearSessionState() {
        _accessCode = ""
        _amount = ""
        _txHash = ""
        message = null
        error = null
        wallet = Wallet()
        transactions = emptyList()
        deposits = emptyList()
        services = emptyList()
        subscriptions = emptyList()
        sms = emptyList()
        history = emptyList()
        selectedDeposit = ""
        pendingOrder = null
        walletRequestIds.clear()
        /* Sham Cash and SMS read-state reset */
        shamTopUps = emptyList()
        shamSelected = ""
        _shamMethod = "SHAM_CASH_SYP"
        _shamAmount = ""
        smsSeenCount = 0
    }

    /**
     * The check on loading drops a second action while one is in progress. The flag is set inside
     * launch, which on viewModelScope's main-immediate dispatcher runs synchronously up to the
     * first suspension. CancellationException is rethrown so cancellation from signOut is not
     * shown as an error. Any other exception becomes user text through ErrorMapper.
     */
    private fun run(task: suspend () -> Unit) {
        if (loading) return
        viewModelScope.launch {
            loading = true; error = null; message = null
            try {
                task()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = ErrorMapper.toUserMessage(e)
                // Report an expired session so the app can ask for sign-in again.
                if (ErrorMapper.classify(e) == AppError.SessionExpired) {
                    SessionEvents.markExpired()
                }
            } finally {
                loading = false
            }
        }
    }

    /**
     * The fetches run in sequence and the first failure aborts the rest, so fields fetched before
     * it keep their new values and later ones keep their old values.
     */
    fun refresh() = run {
        val walletRepository = AppContainer.walletRepository
        wallet = walletRepository.getWallet().getOrThrow()
        transactions = walletRepository.getTransactions().getOrThrow()
        deposits = walletRepository.getMyTopUpRequests().getOrThrow()
        services = walletRepository.getServices().getOrThrow()
        history = walletRepository.getMyOrders().getOrThrow()
    }

    /** Wallet tab data for the Sham Cash top-up panel. */
    fun loadWallet() = run {
        val walletRepository = AppContainer.walletRepository
        wallet = walletRepository.getWallet().getOrThrow()
        transactions = walletRepository.getTransactions().getOrThrow()
        deposits = walletRepository.getMyTopUpRequests().getOrThrow()
        shamTopUps = walletRepository.getMyShamCashTopUps().getOrThrow()
    }

    /** Dashboard data required for wallet balance plus order history. */
    fun loadDashboard() = run {
        val walletRepository = AppContainer.walletRepository
        wallet = walletRepository.getWallet().getOrThrow()
        transactions = walletRepository.getTransactions().getOrThrow()
        deposits = walletRepository.getMyTopUpRequests().getOrThrow()
        shamTopUps = walletRepository.getMyShamCashTopUps().getOrThrow()
        history = walletRepository.getMyOrders().getOrThrow()
    }

    /** Store tab data. History is already loaded by [loadDashboard]. */
    fun loadStore() = run {
        services = AppContainer.walletRepository.getServices().getOrThrow()
    }

    /**
     * Worked cases: "0" and "100000.01" are rejected and "100000" is accepted. "NaN" parses as a
     * Double and is rejected by isFinite, and text that does not parse gives null and is rejected.
     */
    fun topUp() {
        val n = amount.trim().toDoubleOrNull()
        if (n == null || !n.isFinite() || n <= 0 || n > 100_000) { error = tr("أدخل مبلغاً صحيحاً، بحد أقصى 100000 USDT"); return }
        run {
            val created = AppContainer.walletRepository.createTopUpRequest(CreateWalletTopUp(n)).getOrThrow()
            // The new request becomes the selection, so checkDeposit and submitDeposit act on it
            // without a manual pick.
            selectedDeposit = created.id
            deposits = AppContainer.walletRepository.getMyTopUpRequests().getOrThrow()
            message = tr("أرسل المبلغ بالضبط كما يظهر، عبر شبكة BEP20، ثم اضغط «تحقق من الإيداع».")
        }
    }

    fun checkDeposit() {
        val depositId = selectedDeposit
        if (depositId.isBlank()) { error = tr("اختر طلب الإيداع أولاً"); return }
        run {
            val walletRepository = AppContainer.walletRepository
            // Verifies without a transaction hash
            message = walletRepository.verifyDeposit(depositId, "").getOrThrow()
            deposits = walletRepository.getMyTopUpRequests().getOrThrow()
            wallet = walletRepository.getWallet().getOrThrow()
            // Unlike submitDeposit, this also reloads the Sham Cash list.
            shamTopUps = walletRepository.getMyShamCashTopUps().getOrThrow()
        }
    }

    fun submitDeposit() {
        val depositId = selectedDeposit
        if (depositId.isBlank()) { error = tr("اختر طلب الإيداع أولاً"); return }
        // The trimmed hash is validated, but the value sent below is txHash as stored.
        if (!txHashRegex.matches(txHash.trim())) { error = tr("أدخل رقم معاملة صالحاً من 64 خانة"); return }
        run {
            val walletRepository = AppContainer.walletRepository
            walletRepository.submitDepositTransaction(depositId, txHash).getOrThrow()
            // The transaction is submitted before verification, so verifyDeposit sees the hash
            // already attached to the request.
            message = walletRepository.verifyDeposit(depositId, txHash).getOrThrow()
            deposits = walletRepository.getMyTopUpRequests().getOrThrow()
            wallet = walletRepository.getWallet().getOrThrow()
        }
    }

    /** Create a Sham Cash top-up; the user then uploads a receipt photo. */
    fun createShamTopUp() {
        val n = shamAmount.trim().toDoubleOrNull()
        // Unlike topUp, this has no upper limit, only positive and finite.
        if (n == null || !n.isFinite() || n <= 0) { error = tr("أدخل مبلغاً صحيحاً"); return }
        // The method is read once, at call time. The new request becomes the selected one.
        val method = shamMethod
        run {
            val repository = AppContainer.walletRepository
            // The repository returns the new request id, which submitShamReceipt will read. The
            // amount field is cleared only after the create call succeeds.
            shamSelected = repository.createShamCashTopUp(method, n).getOrThrow()
            _shamAmount = ""
            shamTopUps = repository.getMyShamCashTopUps().getOrThrow()
            message = tr("تم إنشاء الطلب. حوّل المبلغ عبر شام كاش ثم ارفع صورة الإيصال لهذا الطلب.")
        }
    }

    /** Upload the selected payment-receipt image for the chosen Sham Cash request. */
    fun submitShamReceipt(bytes: ByteArray, mimeType: String, extension: String) {
        val topUpId = shamSelected
        if (topUpId.isBlank()) { error = tr("اختر طلب شام كاش أولاً"); return }
        run {
            val repository = AppContainer.walletRepository
            repository.submitShamCashReceipt(topUpId, bytes, mimeType, extension).getOrThrow()
            // Clearing the selection after a successful upload means a further receipt needs a
            // request to be chosen again.
            shamSelected = ""
            shamTopUps = repository.getMyShamCashTopUps().getOrThrow()
            message = tr("تم إرسال الإيصال. الطلب قيد المراجعة من الإدارة.")
        }
    }

    fun buy(serviceId: String, months: Int = 1) = run {
        // The first attempt generates a UUID; if it fails with, for example, a network error, the
        // id stays mapped and the next buy for this service sends the same one.
        val requestId = walletRequestIds.getOrPut(serviceId) { UUID.randomUUID().toString() }
        val walletRepository = AppContainer.walletRepository
        val result = try {
            walletRepository.purchaseServiceWithWalletMonths(serviceId, requestId, months).getOrThrow()
        } catch (error: Exception) {
            // Insufficient balance drops the id, so after a top-up the next attempt is sent as a
            // new request. Other failures keep it for a retry, and the rethrow lets run report the
            // error.
            if (ErrorMapper.classify(error) == AppError.InsufficientBalance) {
                walletRequestIds.remove(serviceId)
            }
            throw error
        }
        // On success the id is removed so a later purchase of the same service gets a fresh one.
        walletRequestIds.remove(serviceId)
        message = trf("تم إنشاء الطلب {0} وخُصم المبلغ من محفظتك بنجاح", result.orderId)
        wallet = walletRepository.getWallet().getOrThrow()
        transactions = walletRepository.getTransactions().getOrThrow()
    }

    /** Discard the current pending manual order. */
    fun cancelPendingOrder() {
        // Only local state changes here; no repository call is made, and because this does not go
        // through run it works even while loading.
        pendingOrder = null
        _txHash = ""
        message = tr("تم إلغاء الطلب")
    }

    /** Clear the selected top-up requests. */
    fun cancelSelectedDeposit() {
        // Both selections are cleared in one step; the requests themselves are not touched on the
        // server.
        selectedDeposit = ""
        shamSelected = ""
        message = tr("تم إلغاء المعاملة")
    }

    /** Create a manually paid order; the user then transfers the amount and uploads a receipt. */
    fun createManualOrder(serviceId: String, months: Int = 1) = run { pendingOrder = AppContainer.walletRepository.createOrderWithMonths(serviceId, months).getOrThrow(); message = trf("حوّل {0} {1} إلى عنوان المحفظة أدناه، ثم أرسل صورة الإيصال ورقم المعاملة خلال 20 دقيقة.", pendingOrder?.price, pendingOrder?.currency) }

    /** Finish a manually paid order by uploading the receipt image. */
    fun submitManualOrder(bytes: ByteArray, mimeType: String, extension: String) {
        // The order and hash are read from state, in contrast to submitReceiptForOrder, which
        // takes them as arguments. The receipt path returned by the upload is passed on to
        // submitOrderPayment.
        val order = pendingOrder
        if (order == null) { error = tr("أنشئ طلب الدفع أولاً، ثم أرسل الإيصال"); return }
        if (!txHashRegex.matches(txHash.trim())) { error = tr("أدخل رقم معاملة صالحاً من 64 خانة قبل رفع الإيصال"); return }
        run {
            val path = AppContainer.walletRepository.uploadReceipt(order.orderId, bytes, mimeType, extension).getOrThrow()
            AppContainer.walletRepository.submitOrderPayment(order.orderId, txHash, path).getOrThrow()
            message = tr("تم إرسال إثبات الدفع. طلبك قيد المراجعة الآن.")
            // pendingOrder and the hash are cleared only after both calls succeed, so a failure
            // keeps them for a retry.
            pendingOrder = null
            _txHash = ""
            history = AppContainer.walletRepository.getMyOrders().getOrThrow()
        }
    }

    /**
     * The value is trimmed first, so a hash pasted with surrounding spaces still passes.
     */
    fun isValidTxHash(value: String): Boolean = txHashRegex.matches(value.trim())

    fun submitReceiptForOrder(orderId: String, txHash: String, bytes: ByteArray, mimeType: String, extension: String) {
        if (orderId.isBlank()) { error = tr("طلب غير صالح"); return }
        if (!isValidTxHash(txHash)) { error = tr("أدخل رقم معاملة صالحاً من 64 خانة قبل رفع الإيصال"); return }
        run {
            // The upload must finish first because its returned path goes into submitOrderPayment. A
            // failure in either step throws before message or history change. pendingOrder is left as it is.
            val path = AppContainer.walletRepository.uploadReceipt(orderId, bytes, mimeType, extension).getOrThrow()
            // Here the hash is trimmed before it is sent.
            AppContainer.walletRepository.submitOrderPayment(orderId, txHash.trim(), path).getOrThrow()
            message = tr("تم إرسال إثبات الدفع. طلبك قيد المراجعة الآن.")
            history = AppContainer.walletRepository.getMyOrders().getOrThrow()
        }
    }

    fun loadSubscriptionById(subscriptionId: String) {
        // Loads a single subscription by its id.
        val id = subscriptionId.trim()
        if (id.isBlank()) { error = tr("أدخل معرّف الاشتراك (UUID)"); return }
        run {
            // This repository call returns a nullable subscription directly rather than a Result,
            // and null is reported as a message, not as an error.
            val found = AppContainer.subscriptionRepository.getSubscriptionById(id)
            message = if (found == null) {
                tr("لم يتم العثور على اشتراك بهذا المعرّف")
            } else {
                // Drop entries matching the fetched subscription by id or phone number
                val next = mutableListOf<Subscription>()
                for (item in subscriptions) {
                    if (item.id != found.id && item.phoneNumber != found.phoneNumber) {
                        next.add(item)
                    }
                }
                // Worked example: with [A(id1, phone P), B(id2, phone Q)] and a fetched C(id2,
                // phone P), A matches on phone and B on id, so the list becomes [C]; an unrelated
                // D(id3, phone R) would stay after C.
                subscriptions = listOf(found) + next
                tr("تم تحديث بيانات الاشتراك بنجاح")
            }
        }
    }
    fun access() {
        val code = accessCode.trim()
        if (code.isBlank()) { error = tr("أدخل رمز الوصول"); return }
        run {
            // The lookup replaces subscriptions and sms outright rather than merging them.
            // smsSeenCount is not reset, so the unread count relies on the coercion in
            // unreadSmsCount.
            val found = AppContainer.subscriptionRepository.getSubscription(code)
            subscriptions = if (found == null) emptyList() else listOf(found)
            sms = AppContainer.subscriptionRepository.getMySms(code)
            if (found == null) {
                // A found subscription sets no message; run already cleared it.
                message = tr("لم يتم العثور على اشتراك بهذا الرمز")
            }
        }
    }
    fun loadHistory() = run { history = AppContainer.walletRepository.getMyOrders().getOrThrow() }

    /**
     * signOut does not go through run, so it proceeds even while loading.
     */
    fun signOut(onDone: () -> Unit) {
        // A task still running would write the old session's data back after the clear.
        viewModelScope.coroutineContext.cancelChildren()
        viewModelScope.launch {
            // runCatching discards a failed remote sign-out, so the local state is always cleared
            // and onDone is always called.
            runCatching { AppContainer.userRepository.signOut() }
            clearSessionState()
            onDone()
        }
    }
}
