/*
 * Holds the admin panel's screen state as Compose state and runs every admin action through the
 * two repositories. load first checks admin rights, then reload fills each section. Most actions
 * call one repository method, set a success message, and then either reload every section or, for
 * services, refetch only the service list. Actions go through the inherited run block.
 * savePaymentConfig instead manages loading itself and reports only through configNotice. emailFor
 * reads the users list, so its lookups are only as current as the last successful reload of that
 * section.
 */
package com.valmevex.numberone.presentation.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.error.ErrorPresentation
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.session.SessionEvents
import com.valmevex.numberone.di.AppContainer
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
import com.valmevex.numberone.domain.repository.AdminRepository
import com.valmevex.numberone.domain.repository.UserRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The repositories default to the instances in AppContainer; other instances can be passed in
 * through the constructor.
 */
class AdminViewModel(private val adminRepo: AdminRepository = AppContainer.adminRepository, private val userRepo: UserRepository = AppContainer.userRepository) : FeedbackViewModel() {
    /**
     * Every field below is Compose state with a private setter, so only this class writes it and
     * UI readers recompose on change.
     */
    var summary by mutableStateOf<AdminSummary?>(null); private set
    var shamTopUps by mutableStateOf<List<AdminShamCashTopUp>>(emptyList()); private set
    var orders by mutableStateOf<List<Order>>(emptyList()); private set
    /**
     * Non-null while a receipt is shown; showReceipt sets it and closeReceipt clears it.
     */
    var receiptUrl by mutableStateOf<String?>(null); private set
    var deposits by mutableStateOf<List<AdminWalletDeposit>>(emptyList()); private set
    var subscriptions by mutableStateOf<List<AdminSubscription>>(emptyList()); private set
    var services by mutableStateOf<List<AdminService>>(emptyList()); private set
    var users by mutableStateOf<List<AdminUser>>(emptyList()); private set
    var ledger by mutableStateOf<List<WalletTransaction>>(emptyList()); private set
    var paymentConfig by mutableStateOf<AppPaymentConfig?>(null); private set
    /**
     * Lists the sections that failed in the last reload, or null when all of them loaded.
     */
    var warning by mutableStateOf<String?>(null); private set

    /** إشعار خاص بقسم «إعدادات الدفع» فقط (مستقل عن شريط الأخطاء العام). */
    var configNotice by mutableStateOf<String?>(null); private set
    /**
     * Tells whether configNotice holds an error description (true) or the success text (false).
     */
    var configNoticeIsError by mutableStateOf(false); private set
    fun clearConfigNotice() { configNotice = null }

    /** يُرجع البريد الإلكتروني للعضو (من الحقل المُرفق أو من كاش المستخدمين). */
    fun emailFor(userId: String?, fallback: String? = null): String =
        when {
            !fallback.isNullOrBlank() -> fallback
            // A non-blank fallback wins even when userId is in users. For an unknown id
            // "abcdef1234" the result is "abcdef12…".
            !userId.isNullOrBlank() -> users.firstOrNull { it.userId == userId }?.email ?: userId.take(8) + "…"
            else -> "—"
        }

    /** يُظهر رسالة خطأ ويمسح رسالة النجاح. */
    fun fail(msg: String) { error = msg; message = null }

    fun closeReceipt() { receiptUrl = null }
    override fun describeError(e: Throwable): String = ErrorPresentation.describe(e)
    /**
     * Only session-expiry errors get handling here: they signal SessionEvents.markExpired, and all
     * other failures are ignored by this hook.
     */
    override fun onTaskFailed(e: Throwable) { if (ErrorMapper.classify(e) is AppError.SessionExpired) SessionEvents.markExpired() }

    /** يحمّل كل قسم على حدة؛ فشل قسم لا يُسقط الأقسام الأخرى. */
    private suspend fun reload() {
        val failed = mutableListOf<String>()
        // On success assign stores the value. On failure the section keeps its previous value and
        // only its name and error are recorded.
        fun <T> part(name: String, result: Result<T>, assign: (T) -> Unit) {
            result.onSuccess(assign).onFailure {
                // last() keeps only the final line of a multi-line error description; a one-line
                // description is used whole.
                failed += "$name (${describeError(it).lineSequence().last()})"
            }
        }
        // Sections load one after another in this order, each awaited before the next starts.
        part(tr("الملخص"), adminRepo.getSummary()) { summary = it }
        part(tr("طلبات الشام كاش"), adminRepo.listShamCashTopUps()) { shamTopUps = it }
        part(tr("الطلبات"), adminRepo.listOrders()) { orders = it }
        part(tr("الإيداعات"), adminRepo.listDeposits()) { deposits = it }
        part(tr("الاشتراكات"), adminRepo.listSubscriptions()) { subscriptions = it }
        part(tr("المستخدمون"), adminRepo.listUsers()) { users = it }
        part(tr("سجل الحركات"), adminRepo.listWalletTransactions()) { ledger = it }
        part(tr("الخدمات"), adminRepo.listServices()) { services = it }
        part(tr("إعدادات الدفع"), adminRepo.getPaymentConfig()) { paymentConfig = it }
        // Example: if orders and users fail, the warning is the header line, one line for each of
        // those sections, then the SQL hint.
        warning = if (failed.isEmpty()) null else
            tr("تعذر تحميل بعض الأقسام:") + "\n" + failed.joinToString("\n") +
                "\n" + tr("تأكد من تطبيق ملف SQL الخاص بلوحة الإدارة.")
    }

    fun load() {
        run {
            // If the admin check itself fails, getOrThrow rethrows it; a false result throws
            // instead. Either way reload is never reached.
            if (userRepo.isAdmin().getOrThrow().not()) throw IllegalStateException(tr("غير مصرح بالوصول"))
            reload()
        }
    }

    fun approveShamCash(id: String, usdt: Double) {
        // The message shows the amount the repository returns, not the usdt argument.
        run { val credited = adminRepo.approveShamCashTopUp(id, usdt).getOrThrow(); message = trf("تم اعتماد الطلب وإضافة {0} USDT", credited); reload() }
    }
    fun rejectShamCash(id: String, reason: String) {
        run { adminRepo.rejectShamCashTopUp(id, reason).getOrThrow(); message = tr("تم رفض الطلب"); reload() }
    }
    fun approveOrder(id: String, phone: String, expiry: String) {
        run {
            val uuid = adminRepo.approveOrder(id, phone, expiry).getOrThrow()
            // A blank UUID from the repository gives the shorter approval message.
            message = if (uuid.isNotBlank()) trf("تم اعتماد الطلب وإسناد الرقم • UUID: {0}", uuid) else tr("تم اعتماد الطلب")
            reload()
        }
    }
    fun rejectOrder(id: String, reason: String) { run { adminRepo.rejectOrder(id, reason).getOrThrow(); message = tr("تم رفض الطلب"); reload() } }
    fun showReceipt(path: String?) {
        // A null or blank path skips the repository and run entirely and shows the error through
        // fail.
        if (!path.isNullOrBlank()) run { receiptUrl = adminRepo.getReceiptUrl(path).getOrThrow() } else fail(tr("لا يوجد إيصال"))
    }
    fun openShamReceipt(topUp: AdminShamCashTopUp) = showReceipt(topUp.receiptPath)

    fun savePaymentConfig(config: AppPaymentConfig) {
        // A second save is dropped silently while any loading is in progress.
        if (loading) return
        viewModelScope.launch {
            loading = true; error = null; message = null; configNotice = null
            try {
                adminRepo.updatePaymentConfig(config).getOrThrow()
                // The config is read back after saving. If that read fails, the submitted config
                // is shown and the save is still reported as successful.
                paymentConfig = adminRepo.getPaymentConfig().getOrNull() ?: config
                configNotice = tr("تم حفظ الإعدادات بنجاح"); configNoticeIsError = false
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                configNotice = describeError(e); configNoticeIsError = true
            } finally {
                loading = false
            }
        }
    }

    /**
     * A null draft id means a new service, which selects the "added" message. Only the service
     * list is refetched, not every section.
     */
    fun saveService(draft: ServiceDraft) { run { adminRepo.upsertService(draft).getOrThrow(); message = tr(if (draft.id == null) "تمت إضافة الخدمة" else "تم حفظ الخدمة"); services = adminRepo.listServices().getOrThrow() } }
    /**
     * The draft is rebuilt from the service's own fields with only the active flag changed; a null
     * description becomes an empty string.
     */
    fun setServiceActive(service: AdminService, active: Boolean) { run { adminRepo.upsertService(ServiceDraft(service.id, service.name, service.country, service.countryCode, service.price, service.description ?: "", active)).getOrThrow(); message = tr(if (active) "تم تفعيل الخدمة" else "تم تعطيل الخدمة"); services = adminRepo.listServices().getOrThrow() } }
    fun deleteService(id: String) { run { adminRepo.deleteService(id).getOrThrow(); message = tr("تم حذف الخدمة"); services = adminRepo.listServices().getOrThrow() } }

    /**
     * requestId goes to the repository unchanged; the message shows the balance the repository
     * returns.
     */
    fun adjustBalance(userId: String, amount: Double, note: String, requestId: String) {
        run { val newBalance = adminRepo.adjustWalletBalance(userId, amount, note, requestId).getOrThrow(); message = trf("تم تحديث الرصيد. الرصيد الجديد: {0} USDT", newBalance); reload() }
    }
    fun assignSubscription(userId: String, serviceId: String, phone: String, code: String, expiry: String) {
        run { adminRepo.assignSubscription(userId, serviceId, phone, code, expiry).getOrThrow(); message = tr("تم إسناد الاشتراك للمستخدم"); reload() }
    }
    fun approveDeposit(id: String, note: String = "") { run { adminRepo.approveDepositRequest(id, note).getOrThrow(); message = tr("تم اعتماد الإيداع يدوياً وإضافة الرصيد"); reload() } }
    /**
     * Sends to one user when [targetUserId] is given, else to every listed user, then reports how
     * many it was sent to. No reload follows; the loaded sections are left as they are.
     */
    fun sendNotification(targetUserId: String?, title: String, body: String) {
        run {
            // A null or blank target sends to every user in the currently loaded list. If that
            // list is empty, an empty recipient list is passed.
            val recipientIds = if (targetUserId.isNullOrBlank()) users.map { it.userId } else listOf(targetUserId)
            val sent = adminRepo.sendAdminNotification(recipientIds, title, body).getOrThrow()
            message = trf("تم إرسال الإشعار إلى {0} عميل بنجاح", sent)
        }
    }
    fun resetAccess(subscriptionId: String, code: String, expiry: String) { run { adminRepo.resetSubscriptionAccess(subscriptionId, code, expiry).getOrThrow(); message = tr("تم تحديث وصول الاشتراك"); reload() } }
    /**
     * Like sendNotification, this action does not reload any section afterwards.
     */
    fun sendSubscriptionSms(subscriptionId: String, sender: String, body: String) { run { adminRepo.sendSubscriptionSms(subscriptionId, sender, body).getOrThrow(); message = tr("تم إرسال الرسالة إلى صندوق وارد العميل") } }
}
