/*
 * Runs the app's repository implementations end to end against the backend that TestBackend
 * starts. Remote holds that backend, shared repository instances, and helpers that create users,
 * credit them and add services. Repositories act as whoever signed in last, so each helper that
 * signs in as the admin signs the user back in before returning. The tests walk the user flows
 * (top-ups and deposits, store orders, subscriptions, engagement, virtual numbers) and admin
 * review. They read results back through the same repositories and set backend state directly
 * where an outside party would supply it.
 */
package com.valmevex.numberone.data

import android.app.Application
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.AppException
import com.valmevex.numberone.data.remote.SupabaseAuthDataSource
import com.valmevex.numberone.data.remote.SupabaseRpcDataSource
import com.valmevex.numberone.data.repository.AdminRepositoryImpl
import com.valmevex.numberone.data.repository.EngagementRepository
import com.valmevex.numberone.data.repository.SubscriptionRepositoryImpl
import com.valmevex.numberone.data.repository.UserRepositoryImpl
import com.valmevex.numberone.data.repository.VirtualNumberRepositoryImpl
import com.valmevex.numberone.data.repository.WalletRepositoryImpl
import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.domain.model.ServiceDraft
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Accounts and admin set-up for the tests that run the app's repositories against the stand-in backend. */
internal object Remote {
    /**
     * The password of every account newUser creates.
     */
    const val PASSWORD = "test-pass-123"
    /**
     * Eight bytes that the tests upload as receipt content of type image/jpeg.
     */
    val JPEG = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 0, 16, 74, 70)
    /**
     * Declared before the repositories, and object properties initialize in declaration order, so
     * the backend and its system properties exist before the repositories are built.
     */
    val backend = TestBackend.ensure()
    val users = UserRepositoryImpl(SupabaseAuthDataSource())
    val wallet = WalletRepositoryImpl()
    val admin = AdminRepositoryImpl()

    class Account(val email: String, val id: String)

    fun uuid() = UUID.randomUUID().toString()
    /**
     * Two UUIDs with the dashes removed give 64 hex characters, the length isValidTxId accepts.
     */
    fun txHash() = (uuid() + uuid()).replace("-", "")

    /**
     * Signs up under a random address and then signs in, leaving the new user as the current
     * session; the id comes from the sign-in result.
     */
    suspend fun newUser(): Account {
        val email = "user-${uuid().take(8)}@test.local"
        users.signUp(email, PASSWORD).getOrThrow()
        return Account(email, users.signIn(email, PASSWORD).getOrThrow().id)
    }

    suspend fun signIn(account: Account) = users.signIn(account.email, PASSWORD).getOrThrow()

    suspend fun asAdmin() = users.signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).getOrThrow()

    /** The admin credits [account] through the admin RPC; [account] is signed in again. */
    suspend fun credit(account: Account, amount: Double) {
        // adjustWalletBalance is an admin call, so the admin must be signed in first.
        asAdmin()
        admin.adjustWalletBalance(account.id, amount, "test credit", uuid()).getOrThrow()
        signIn(account)
    }

    /** The admin adds a service of [price]; [account] is signed in again. Returns the service id. */
    suspend fun addService(account: Account, price: Double): String {
        asAdmin()
        // The random name lets the new service be found again in listServices, because the id is
        // not taken from upsertService's result.
        val name = "Line ${uuid().take(8)}"
        admin.upsertService(ServiceDraft(null, name, "", "US", price, "monthly line", true)).getOrThrow()
        // The user is signed back in only after listServices has run under the admin session.
        return admin.listServices().getOrThrow().first { it.name == name }.id.also { signIn(account) }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteRepositoriesTest {
    private val backend = Remote.backend
    private val users = Remote.users
    private val wallet = Remote.wallet
    private val admin = Remote.admin

    @Test
    fun signUpSignInAndAdminRole() = runBlocking {
        val email = "user-${Remote.uuid().take(8)}@test.local"
        users.signUp(email, Remote.PASSWORD).getOrThrow()
        users.signOut().getOrThrow()
        assertNull(users.getCurrentUser().getOrThrow())
        val user = users.signIn(email, Remote.PASSWORD).getOrThrow()
        assertEquals(email, user.email)
        assertFalse(user.isAdmin)
        assertEquals(user.id, users.getCurrentUser().getOrThrow()?.id)
        // The admin address was named as admin when TestBackend started the backend, so its
        // sign-in reports isAdmin.
        assertTrue(Remote.asAdmin().isAdmin)
    }

    @Test
    fun walletSummaryTransactionsAndTopUpRequests() = runBlocking {
        // The new user becomes the current session; its account is not needed afterwards.
        Remote.newUser()
        val topUp = wallet.createTopUpRequest(CreateWalletTopUp(25.0)).getOrThrow()
        assertEquals(25.0, topUp.requestedAmount, 0.0)
        val hash = Remote.txHash()
        assertTrue(wallet.submitDepositTransaction(topUp.id, hash).getOrThrow())
        // Puts a transfer with this hash and amount on the backend so that verifyDeposit can match
        // it.
        backend.recordBinanceTransfer(hash, 25.0)
        wallet.verifyDeposit(topUp.id, hash).getOrThrow()
        assertEquals(25.0, wallet.getWallet().getOrThrow().balance, 1e-9)
        val row = wallet.getTransactions().getOrThrow().single()
        // The only ledger row is the credit of 25, and the balance after it is 25 because the
        // wallet started at zero.
        assertEquals("credit" to 25.0, row.direction to row.balanceAfter)
        assertEquals("credited", wallet.getMyTopUpRequests().getOrThrow().single().status)

        // A Sham Cash top-up takes a receipt image rather than a transaction hash.
        val shamId = wallet.createShamCashTopUp("SHAM_CASH_USD", 10.0).getOrThrow()
        assertTrue(wallet.submitShamCashReceipt(shamId, Remote.JPEG, "image/jpeg", "jpg").getOrThrow())
        val sham = wallet.getMyShamCashTopUps().getOrThrow().single()
        assertEquals(shamId, sham.id)
        // The stored receipt path keeps the extension that was passed.
        assertTrue(sham.receiptPath!!.endsWith(".jpg"))
    }

    @Test
    fun walletAndManualStoreOrdersWithReceipt() = runBlocking {
        val user = Remote.newUser()
        Remote.credit(user, 10.0)
        val serviceId = Remote.addService(user, 4.0)
        assertTrue(wallet.getServices().getOrThrow().any { it.id == serviceId && (it.availableCount ?: 0) > 0 })
        // A balance of 10 minus the price of 4 leaves 6.
        assertEquals(6.0, wallet.purchaseServiceWithWallet(serviceId, Remote.uuid()).getOrThrow().balanceAfter, 1e-9)

        // createOrder opens an order paid outside the wallet and gives an address to pay. The
        // receipt is uploaded first, and the returned path is submitted together with the hash.
        val manual = wallet.createOrder(serviceId).getOrThrow()
        assertTrue(manual.walletAddress.isNotBlank())
        val path = wallet.uploadReceipt(manual.orderId, Remote.JPEG, "image/jpeg", "jpg").getOrThrow()
        assertTrue(wallet.submitOrderPayment(manual.orderId, Remote.txHash(), path).getOrThrow())
        val orders = wallet.getMyOrders().getOrThrow()
        // The later manual order comes first in the list and the earlier wallet purchase comes
        // last.
        assertEquals(listOf(manual.orderId, "wallet"), listOf(orders.first().id, orders.last().paymentMethod))
        assertEquals(path, orders.first().receiptPath)
        // The manual order does not touch the balance, which stays at 6.
        assertEquals(6.0, wallet.getWallet().getOrThrow().balance, 1e-9)
    }

    @Test
    fun subscriptionByAccessCodeAndIdWithItsSms() = runBlocking {
        val user = Remote.newUser()
        val serviceId = Remote.addService(user, 5.0)
        val code = "CODE-" + Remote.uuid().take(8)
        Remote.asAdmin()
        // Assigns the service to the user with a phone number, an access code and an expiry date
        // far enough ahead to keep the subscription valid.
        admin.assignSubscription(user.id, serviceId, "+15550001234", code, "2099-01-01").getOrThrow()
        val subscriptionId = admin.listSubscriptions().getOrThrow().single { it.userId == user.id }.id
        // latestOtp below must come out as 482913 from this message text.
        admin.sendSubscriptionSms(subscriptionId, "OpenAI", "Your code is 482913").getOrThrow()

        Remote.signIn(user)
        // Built after the user signs back in; the lookup by code and the lookup by id must return
        // equal objects.
        val subscriptions = SubscriptionRepositoryImpl(SupabaseRpcDataSource())
        val byCode = subscriptions.getSubscription(code)!!
        assertTrue(byCode.isValid)
        assertEquals("482913", byCode.latestOtp)
        assertEquals(byCode, subscriptions.getSubscriptionById(subscriptionId))
        assertEquals("Your code is 482913", subscriptions.getMySms(code).single().messageText)
    }

    @Test
    fun notificationsReferralsPromoAndReviews() = runBlocking {
        val engagement = EngagementRepository()
        val referrer = Remote.newUser()
        // The code belongs to the referrer, who is the current user at this point.
        val referralCode = engagement.getOrCreateMyReferralCode().getOrThrow()
        val user = Remote.newUser()
        // newUser switched the session, so the second user is the one applying the referrer's
        // code.
        assertTrue(engagement.applyReferralCode(referralCode).getOrThrow())

        Remote.credit(user, 5.0)
        val serviceId = Remote.addService(user, 5.0)
        // A balance of 5 against a price of 5 leaves the user at zero.
        val orderId = wallet.purchaseServiceWithWallet(serviceId, Remote.uuid()).getOrThrow().orderId
        val promo = "SAVE" + Remote.uuid().take(4).uppercase()
        Remote.asAdmin()
        admin.approveOrder(orderId, "+1 555 000 1234", "2099-01-01").getOrThrow()
        assertEquals(1, admin.sendAdminNotification(listOf(user.id), "Hello", "Welcome").getOrThrow())
        // promos is backend state that its request handling also uses, so it is changed under
        // backend.lock.
        synchronized(backend.lock) {
            // A 20 percent discount: validating it against 10.0 gives 8.0 below.
            backend.promos[promo] = mutableMapOf<String, Any?>("id" to Remote.uuid(), "code" to promo, "discount_type" to "percent", "discount_value" to 20.0, "is_active" to true)
        }

        Remote.signIn(user)
        val unread = engagement.countUnreadNotifications().getOrThrow()
        assertTrue(engagement.getMyNotifications().getOrThrow().any { it.title == "Hello" && it.isUnread })
        // markAllNotificationsRead returns how many it marked, which must equal the count read
        // just before.
        assertEquals(unread, engagement.markAllNotificationsRead().getOrThrow())
        assertEquals(0, engagement.countUnreadNotifications().getOrThrow())
        assertEquals(8.0, engagement.validatePromoCode(promo, 10.0).getOrThrow().finalAmount, 1e-9)
        assertTrue(engagement.submitOrderReview(orderId, 5, "Works").getOrThrow().isNotBlank())
        // A second review of the same order fails.
        assertTrue(engagement.submitOrderReview(orderId, 4, null).isFailure)

        Remote.signIn(referrer)
        // The referrer was never credited directly, so its single ledger row must be the referral
        // bonus.
        assertEquals("referral_bonus", wallet.getTransactions().getOrThrow().single().transactionType)
    }

    @Test
    fun virtualNumbersBoughtReadAndCancelled() = runBlocking {
        val user = Remote.newUser()
        Remote.credit(user, 5.0)
        val numbers = VirtualNumberRepositoryImpl()
        // The test takes the first country and the first service, so the backend catalog must not
        // be empty.
        val catalog = numbers.catalog().getOrThrow()
        val country = catalog.countries.first().countryCode
        val service = catalog.services.first().code
        val quote = numbers.quote(country, service).getOrThrow()
        val order = numbers.purchase(country, service, "auto", Remote.uuid()).getOrThrow()
        // With operator "auto", the charge equals the quote for the operator with the highest
        // success rate.
        assertEquals(quote.finalPrice(quote.operators.maxBy { it.successRate }), order.chargedPrice, 1e-9)

        // Puts an SMS on the activation on the backend side so that poll has a code to return.
        backend.deliverSms(order.activationId, "55555", "Your code 55555")
        assertEquals("55555", numbers.poll(order.activationId).getOrThrow().smsCode)
        assertEquals(order.activationId, numbers.latestActivation().getOrThrow()?.activationId)

        val second = numbers.purchase(country, service, "auto", Remote.uuid()).getOrThrow()
        val before = wallet.getWallet().getOrThrow().balance
        assertEquals("CANCELED", numbers.cancel(second.activationId).getOrThrow().status)
        // Cancelling refunds the charged price: the new balance is the balance read after the
        // purchase plus chargedPrice.
        assertEquals(before + second.chargedPrice, wallet.getWallet().getOrThrow().balance, 1e-9)
    }

    @Test
    fun adminReviewsOrdersTopUpsDepositsServicesAndConfig() = runBlocking {
        val user = Remote.newUser()
        Remote.credit(user, 20.0)
        val serviceId = Remote.addService(user, 4.0)
        wallet.purchaseServiceWithWallet(serviceId, Remote.uuid()).getOrThrow()
        // 100000.0 in the SYP variant; the admin later credits 7.5 for it.
        val shamId = wallet.createShamCashTopUp("SHAM_CASH_SYP", 100000.0).getOrThrow()
        wallet.submitShamCashReceipt(shamId, Remote.JPEG, "image/jpeg", "jpg").getOrThrow()
        wallet.createTopUpRequest(CreateWalletTopUp(5.0)).getOrThrow()
        // listOrders fails while the plain user is signed in.
        assertTrue(admin.listOrders().isFailure)

        Remote.asAdmin()
        val roles = admin.listUsers().getOrThrow().associate { it.email to it.role }
        assertEquals("Admin" to "User", roles[TestBackend.ADMIN_EMAIL] to roles[user.email])
        // Rejecting the wallet order refunds its 4, which shows up as a refund transaction below.
        admin.rejectOrder(admin.listOrders().getOrThrow().single { it.userId == user.id }.id, "No numbers left").getOrThrow()
        val sham = admin.listShamCashTopUps().getOrThrow().single { it.userId == user.id }
        // Reading the URL must return exactly the bytes that were uploaded.
        assertArrayEquals(Remote.JPEG, URL(admin.getReceiptUrl(sham.receiptPath!!).getOrThrow()).readBytes())
        // approveShamCashTopUp returns the amount it credited.
        assertEquals(7.5, admin.approveShamCashTopUp(sham.id, 7.5).getOrThrow(), 0.0)
        admin.approveDepositRequest(admin.listDeposits().getOrThrow().single { it.userId == user.id }.id, "checked").getOrThrow()
        // 20 credited, minus the 4 purchase, plus the 4 refund, plus 7.5 from Sham Cash, plus the
        // 5 deposit, gives 32.5.
        assertEquals(32.5, admin.listUsers().getOrThrow().single { it.userId == user.id }.balance, 1e-9)
        assertTrue(admin.listWalletTransactions(100).getOrThrow().any { it.userId == user.id && it.transactionType == "refund" })

        val config = admin.getPaymentConfig().getOrThrow()
        // copy keeps every other config field as it was read.
        admin.updatePaymentConfig(config.copy(promoBannerText = "Ramadan offer")).getOrThrow()
        assertEquals("Ramadan offer", admin.getPaymentConfig().getOrThrow().promoBannerText)
        // The service still has an order that refers to it, and deleting it fails with an
        // AppException carrying ServiceInUse.
        assertEquals(AppError.ServiceInUse, (admin.deleteService(serviceId).exceptionOrNull() as AppException).error)
    }
}
