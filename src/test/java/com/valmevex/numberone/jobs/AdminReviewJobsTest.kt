/*
 * Runs the admin review screens end to end under Robolectric. Each test seeds data through
 * Remote's wallet and admin clients, launches MainActivity as the admin, works the Compose tree,
 * then reads the outcome back through the same clients. Remote holds one signed-in session, so the
 * order of the asAdmin and signIn calls decides whose data each client call sees. The helpers add
 * 15-second waits to Compose lookups, because admin lists and buttons appear only after loading.
 * below() ties a button to a card by taking the nearest matching node at or under the card's
 * unique text.
 */
package com.valmevex.numberone.jobs

import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.testing.click
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.AppException
import com.valmevex.numberone.core.error.ErrorPresentation
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.data.remote.SupabaseRpcDataSource
import com.valmevex.numberone.data.repository.SubscriptionRepositoryImpl
import com.valmevex.numberone.domain.model.CreateWalletTopUp
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A6-A10 from MainActivity as the admin: orders, subscriptions, Sham Cash top-ups, USDT deposits, services. */
@RunWith(RobolectricTestRunner::class)
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class AdminReviewJobsTest {
    companion object {
        /**
         * Runs once for the class, before any test, so every app launch and Remote call in this
         * class goes to the backend that TestBackend sets up.
         */
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    /**
     * An empty rule launches no activity itself. Tests start MainActivity through
     * ActivityScenario, and the rule finds whatever that activity composes, with effects run on
     * the main dispatcher.
     */
    @get:Rule val compose = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Shared client: every call acts as whichever user Remote signed in last, not a fixed account.
     */
    private val wallet = Remote.wallet
    /** A receipt photo the viewer can decode. */
    private val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    /** Signs the app in as the admin, starts it on home and opens the admin panel's [tab]. */
    private fun openAdmin(tab: String) {
        // The admin session must exist before launch, or the admin panel entry that is awaited
        // next never shows.
        runBlocking { Remote.asAdmin() }
        // commit() writes synchronously, so the flag is on disk before MainActivity reads it and
        // skips onboarding.
        app.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit()
        ActivityScenario.launch(MainActivity::class.java)
        await("لوحة الإدارة")
        open("لوحة الإدارة")
        open(tab)
    }

    /**
     * On timeout this prints the visible tree first and then rethrows, so the test still fails
     * with the original exception.
     */
    private fun await(text: String, substring: Boolean = true) = try {
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text), substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { dump(); throw e }

    /**
     * Reads the unmerged tree and prints each node's text, or else its content description, with
     * its y position, such as "[Save 812.0]". Nodes that have neither are dropped.
     */
    private fun dump() = println("DUMP " + compose.onAllNodes(SemanticsMatcher("any") { true }, true).fetchSemanticsNodes()
        .mapNotNull { n -> (n.config.getOrNull(SemanticsProperties.Text)?.joinToString() ?: n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString())?.let { "[$it ${n.positionInRoot.y}]" } }.joinToString(" "))

    /**
     * The scroll is wrapped in runCatching because performScrollTo throws for a node with no
     * scrollable parent. Such nodes are clicked where they are.
     */
    private fun SemanticsNodeInteraction.tap() = apply { runCatching { performScrollTo() } }.click()

    /** Clicks the first node showing [text] once it is enabled (admin buttons are disabled while loading). */
    private fun open(text: String) = (hasText(tr(text), substring = true) and isEnabled()).let { m ->
        compose.waitUntil(15_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // If several enabled nodes contain the text, the first one in fetch order is clicked.
        compose.onAllNodes(m).onFirst().tap()
    }

    /**
     * Matches an editable node whose text equals the label. onNode fails if two fields share that
     * label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(tr(label)))

    /**
     * Clearing first makes a second call replace the value instead of appending to it.
     */
    private fun type(label: String, text: String) = field(label).apply { performTextClearance() }.performTextInput(text)

    /** Waits for [key] in the admin list (its section has loaded). */
    private fun awaitKey(key: String) = compose.onNode(hasScrollToKeyAction()).also { list ->
        compose.waitUntil(15_000) { list.fetchSemanticsNode().config[SemanticsProperties.IndexForKey](key) >= 0 }
    }

    /**
     * Lazy lists compose only nearby items, so the card must be scrolled in before below() can
     * find the text on it.
     */
    private fun scrollToKey(key: String) = awaitKey(key).performScrollToKey(key)

    /** The first node matching [matcher] at or below [anchor] (a card's unique text), once it is enabled. */
    private fun below(anchor: String, matcher: SemanticsMatcher, enabled: Boolean = true): SemanticsNodeInteraction {
        // Takes the top of the anchor text, then the matching node nearest below it. With the
        // anchor at y=400 and buttons at 380, 520 and 900, the button at 520 is chosen. The anchor
        // is matched raw, not through tr(), because it is data such as an email or id.
        fun pick() = compose.onAllNodesWithText(anchor, substring = true).fetchSemanticsNodes().minOfOrNull { it.positionInRoot.y }
            ?.let { top -> compose.onAllNodes(matcher).fetchSemanticsNodes().filter { it.positionInRoot.y >= top }.minByOrNull { it.positionInRoot.y } }
        // When enabled is false, the node only has to be present. Otherwise it must also carry no
        // Disabled property.
        try { compose.waitUntil(15_000) { pick()?.let { !enabled || it.config.getOrNull(SemanticsProperties.Disabled) == null } == true } } catch (e: Throwable) { dump(); throw e }
        // Picks again after the wait and pins the node by semantics id, so later actions hit this
        // exact node even if other cards move.
        val id = pick()!!.id
        return compose.onNode(SemanticsMatcher("node $id") { it.id == id })
    }

    /** Clicks the one node whose text is exactly [text] (a dialog's button). */
    private fun press(text: String) = compose.onNode(hasText(tr(text))).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Exact text match, used with below() to pick a card's action button.
     */
    private fun button(text: String) = hasText(tr(text))

    /** The receipt viewer opens on the decoded image and closes again. */
    private fun viewReceipt(anchor: String) {
        // The hint text is awaited to show that the viewer opened on the decoded jpeg.
        below(anchor, button("عرض")).tap()
        await("اضغط مرتين للتكبير • اسحب للتحريك")
        Espresso.pressBack()
        // Waits for the hint to disappear, so the back press is known to have closed the viewer
        // and not some other screen.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(tr("اضغط مرتين للتكبير • اسحب للتحريك")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Creates an order as the current session, uploads the jpeg to get a storage path, and submits
     * payment with a fresh transaction hash and that path. Any failed step throws.
     */
    private fun manualOrder(serviceId: String) = runBlocking {
        val order = wallet.createOrder(serviceId).getOrThrow()
        val path = wallet.uploadReceipt(order.orderId, jpeg, "image/jpeg", "jpg").getOrThrow()
        wallet.submitOrderPayment(order.orderId, Remote.txHash(), path).getOrThrow()
        order.orderId
    }

    @Test
    fun ordersSearchReceiptApproveRejectAndReusedTxidBlocks() {
        val customer = runBlocking { Remote.newUser() }
        val serviceId = runBlocking { Remote.addService(customer, 5.0) }
        val first = manualOrder(serviceId)
        // Both orders belong to the same customer and service, so they differ only in id and
        // transaction reference.
        val second = manualOrder(serviceId)
        // The second order carries the first one's transaction id (the stand-in refuses a reused one).
        synchronized(Remote.backend.lock) {
            val orders = Remote.backend.orders
            // single() throws unless each id appears exactly once. The write happens under the
            // backend lock so it does not race other backend access.
            orders.single { it["id"] == second }["transaction_ref"] = orders.single { it["id"] == first }["transaction_ref"]
        }
        openAdmin("الطلبات والاشتراكات")
        // Waiting for the key confirms the orders section has loaded before anything is typed into
        // it.
        awaitKey("order-$second")
        // The search box is assumed to be the only text field on the screen.
        compose.onNode(hasSetTextAction()).performTextInput(second)
        // Filtering by the second id must hide the first order's card before the cards are
        // checked.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(first, true).fetchSemanticsNodes().isEmpty() }
        // A count of 1 matches the single other order that shares the transaction reference.
        await(trf("تنبيه: رقم المعاملة مستخدم في {0} سجل آخر.", 1))
        below(second, button("رفض"))
        // Approval stays disabled while the transaction reference is in use elsewhere. Only the
        // reject button is enabled.
        below(second, button("موافقة وإسناد رقم"), enabled = false).assertIsNotEnabled()
        below(second, button("رفض")).tap()
        // onLast picks the dialog's confirm button over any earlier node with the same text.
        // Confirming without a reason must raise the validation error awaited next.
        compose.onAllNodes(hasText(tr("تأكيد"))).onLast().performClick()
        await("سبب الرفض مطلوب")
        type("سبب الرفض", "Number pool empty")
        compose.onAllNodes(hasText(tr("تأكيد"))).onLast().performClick()
        await("تم رفض الطلب")

        // The search is replaced, not extended, so the first order's card is shown.
        compose.onNode(hasSetTextAction()).apply { performTextClearance() }.performTextInput(first)
        viewReceipt(first)
        below(first, button("موافقة وإسناد رقم")).tap()
        type("رقم الهاتف", "+15550001111")
        type("تاريخ الانتهاء (yyyy-MM-dd)", "2031-01-01")
        open("تأكيد الموافقة")
        // The UUID is formatted as empty text, and await matches substrings, so the message prefix
        // matches whatever UUID the app shows.
        await(trf("تم اعتماد الطلب وإسناد الرقم • UUID: {0}", ""))

        // Reads the orders back as the customer, keyed by id, to check the stored status, number
        // and reason.
        val orders = runBlocking { Remote.signIn(customer); wallet.getMyOrders().getOrThrow() }.associateBy { it.id }
        assertEquals("approved" to "+15550001111", orders.getValue(first).status to orders.getValue(first).phoneNumber)
        assertEquals("rejected" to "Number pool empty", orders.getValue(second).status to orders.getValue(second).rejectionReason)
    }

    @Test
    fun subscriptionAssignedResetAndSmsReadByCustomerWithItsCode() {
        val customer = runBlocking { Remote.newUser() }
        val serviceId = runBlocking { Remote.addService(customer, 5.0) }
        // The admin session is set here so the service's name can be read. The user picker later
        // matches by that name.
        val service = runBlocking { Remote.asAdmin(); Remote.admin.listServices().getOrThrow().single { it.id == serviceId }.name }
        // Two separate 16-character codes: the first is set when the subscription is assigned, and
        // the second replaces it later.
        val (first, code) = Remote.uuid().take(16) to Remote.uuid().take(16)
        openAdmin("الطلبات والاشتراكات")
        open("إسناد اشتراك لمستخدم")
        // The first press opens the assign dialog. The same label pressed at the end submits it.
        press("إسناد")
        await("اختر المستخدم")
        pick("المستخدم", customer.email)
        pick("الخدمة", service)
        type("رقم الهاتف المُسنَد", "+15550002222")
        type("رمز الوصول (16 خانة)", first)
        type("تاريخ الانتهاء (YYYY-MM-DD)", "2031-02-02")
        press("إسناد")
        await("تم إسناد الاشتراك للمستخدم")

        val subscriptionId = runBlocking { Remote.admin.listSubscriptions().getOrThrow().single { it.userId == customer.id }.id }
        // The chip text carries a changing count after the label, so only the prefix up to " (" is
        // matched.
        compose.onNode(SemanticsMatcher("chip") { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith(tr("الاشتراكات") + " (") } }).tap()
        scrollToKey("sub-$subscriptionId")
        below(customer.email, button("إرسال كود / رسالة SMS للعميل")).tap()
        type("المرسل (مثال: Facebook / WhatsApp)", "WhatsApp")
        type("نص الرسالة أو كود التفعيل", "Your code is 482913")
        open("إرسال الآن")
        await("تم إرسال الرسالة إلى صندوق وارد العميل")

        open("المستخدمون والأرصدة")
        // Scrolls the list back to the top so the search field is composed again before typing.
        compose.onNode(hasScrollToKeyAction()).performScrollToIndex(0)
        type("بحث بالإيميل أو الـ ID", customer.email)
        // The numbers button shows a count of 1, the single subscription assigned above.
        below(customer.email, button(trf("الأرقام ({0})", 1))).tap()
        open("إدارة الدخول")
        type("رمز وصول جديد (اختياري)", code)
        press("حفظ")
        await("تم تحديث وصول الاشتراك")

        // Built directly over the RPC source and called after signing in, so each lookup runs as
        // the customer.
        val subscriptions = SubscriptionRepositoryImpl(SupabaseRpcDataSource())
        runBlocking { Remote.signIn(customer) }
        // The first code no longer resolves once a new access code has been saved.
        assertEquals(null, runBlocking { subscriptions.getSubscription(first) })
        // The SMS sent from the admin panel comes back as the subscription's latest code.
        assertEquals("482913", runBlocking { subscriptions.getSubscription(code) }!!.latestOtp)
        assertEquals("Your code is 482913", runBlocking { subscriptions.getMySms(code) }.single().messageText)
    }

    /** Opens the PickerField [label] and picks the option showing [option], found through its search box. */
    private fun pick(label: String, option: String) {
        // Clicking the label opens the picker. The last text field is taken as the picker's search
        // box.
        compose.onAllNodes(hasText(tr(label))).onFirst().performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(option)
        // More than one node must show the option: the search box holding the typed text, plus at
        // least one result.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(option, true).fetchSemanticsNodes().size > 1 }
        // The last match is the result row, not the search box.
        compose.onAllNodesWithText(option, true).onLast().performClick()
        // Once the dialog closes, only the field showing the selection remains, so the count drops
        // to one.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(option, true).fetchSemanticsNodes().size == 1 }
    }

    /**
     * Creates the top-up as the current session. Each caller creates a new user just before
     * calling this.
     */
    private fun shamTopUp(amount: Double) = runBlocking {
        val id = wallet.createShamCashTopUp("SHAM_CASH_USD", amount).getOrThrow()
        wallet.submitShamCashReceipt(id, jpeg, "image/jpeg", "jpg").getOrThrow()
        id
    }

    @Test
    fun shamCashTopUpsApprovedWithTheCreditedAmountOrRejected() {
        val paid = runBlocking { Remote.newUser() }
        val paidId = shamTopUp(10.0)
        val refused = runBlocking { Remote.newUser() }
        val refusedId = shamTopUp(5.0)
        openAdmin("شام كاش والإيداعات")
        scrollToKey("sham-$paidId")
        viewReceipt(paid.email)
        // Credits 9.5 instead of the requested 10, so the balance check later shows that the
        // edited amount is what gets applied.
        below(paid.email, hasText(tr("المُعتمد (USD)")) and hasSetTextAction()).apply { performTextClearance() }.performTextInput("9.5")
        below(paid.email, button("اعتماد")).tap()
        await(trf("تم اعتماد الطلب وإضافة {0} USDT", 9.5))

        scrollToKey("sham-$refusedId")
        below(refused.email, button("رفض")).tap()
        type("سبب الرفض", "Receipt unreadable")
        compose.onAllNodes(hasText(tr("تأكيد"))).onLast().performClick()
        await("تم رفض الطلب")

        // The balance equals the edited 9.5, not the 10 that was requested.
        assertEquals(9.5, runBlocking { Remote.signIn(paid); wallet.getWallet().getOrThrow().balance }, 1e-9)
        val topUp = runBlocking { Remote.signIn(refused); wallet.getMyShamCashTopUps().getOrThrow().single() }
        assertEquals("Receipt unreadable", topUp.rejectionReason)
        // Still signed in as the refused user, whose balance stays at zero.
        assertEquals(0.0, runBlocking { wallet.getWallet().getOrThrow().balance }, 1e-9)
    }

    @Test
    fun usdtDepositApprovedByHandCreditsTheConfirmedAmount() {
        val customer = runBlocking { Remote.newUser() }
        // Requested as the new customer, for 20.
        val depositId = runBlocking { wallet.createTopUpRequest(CreateWalletTopUp(20.0)).getOrThrow().id }
        openAdmin("شام كاش والإيداعات")
        scrollToKey("dep-$depositId")
        // The confirmed amount is set below the requested 20, so the later checks can tell which
        // amount was credited.
        below(customer.email, hasText(tr("المبلغ المُدقَّق (USDT)")) and hasSetTextAction()).apply { performTextClearance() }.performTextInput("18")
        below(customer.email, button("اعتماد")).tap()
        open("تأكيد الإضافة")
        // Formatted from a Double, so the expected text matches the app's rendering of 18.0.
        await(trf("تم تحديث الرصيد. الرصيد الجديد: {0} USDT", 18.0))
        assertEquals(18.0, runBlocking { Remote.signIn(customer); wallet.getWallet().getOrThrow().balance }, 1e-9)
        // The request is closed as credited; a later verify, even with the transfer on Binance, adds nothing.
        assertEquals("credited", runBlocking { wallet.getMyTopUpRequests().getOrThrow() }.single().status)
        Remote.backend.recordBinanceTransfer(Remote.txHash(), 20.0)
        // The check runs with an empty transaction id against a freshly recorded transfer. The
        // balance staying at 18 shows the closed request credits nothing more.
        assertEquals(18.0, runBlocking { wallet.verifyDeposit(depositId, "").getOrThrow(); wallet.getWallet().getOrThrow().balance }, 1e-9)
    }

    @Test
    fun servicesAddedEditedDisabledDeletedButNotWhileInUse() {
        val customer = runBlocking { Remote.newUser() }
        // This service gets an order on the next line, which later blocks its deletion.
        val usedId = runBlocking { Remote.addService(customer, 3.0) }
        manualOrder(usedId)
        val used = runBlocking { Remote.asAdmin(); Remote.admin.listServices().getOrThrow().single { it.id == usedId }.name }
        val name = "Line " + Remote.uuid().take(8)
        openAdmin("الخدمات والأسعار")
        open("إضافة خدمة جديدة")
        // Saving the empty form must first raise the missing-name error.
        press("حفظ")
        await("اسم الخدمة مطلوب")
        type("اسم الخدمة", name)
        type("السعر (USDT)", "7")
        press("حفظ")
        await("تمت إضافة الخدمة")
        // The uuid suffix makes the name unique, so single() finds the new service's id.
        val id = runBlocking { Remote.admin.listServices().getOrThrow().single { it.name == name }.id }

        // Scrolled again before each card action so the card is composed before below() searches
        // for it.
        scrollToKey("svc-$id")
        below(name, hasContentDescription(tr("تعديل"))).tap()
        type("السعر (USDT)", "9")
        press("حفظ")
        await("تم حفظ الخدمة")
        scrollToKey("svc-$id")
        below(name, isToggleable()).tap()
        await("تم تعطيل الخدمة")
        val saved = runBlocking { Remote.admin.listServices().getOrThrow().single { it.id == id } }
        assertEquals(9.0, saved.price, 0.0)
        assertFalse(saved.isActive)
        scrollToKey("svc-$id")
        below(name, hasContentDescription(tr("حذف"))).tap()
        // The card's icon is matched by content description. This exact-text press hits the
        // confirm dialog's button instead.
        press("حذف")
        await("تم حذف الخدمة")

        scrollToKey("svc-$usedId")
        below(used, hasContentDescription(tr("حذف"))).tap()
        press("حذف")
        // The expected text comes from the app's own error mapping, so it tracks whatever message
        // it shows for a service that is in use.
        await(ErrorPresentation.describe(AppException(AppError.ServiceInUse)))
        // Only the used service remains of the two.
        assertEquals(listOf(usedId), runBlocking { Remote.admin.listServices().getOrThrow().map { it.id }.filter { it == usedId || it == id } })
    }
}
