/*
 * Drives MainActivity under Robolectric against the test backend to check the VIP store, wallet
 * purchase, manual USDT payment with a receipt, promo preview, order history and rating. Nodes are
 * found by passing Arabic keys through tr and trf at wait time. Services are given random prices
 * from price so that their card buttons can be told apart. prepare makes a fresh user with a
 * service and an optional balance. Backend maps are changed or read only under backend.lock, and
 * some tests restore what they change in a finally block. pickJpeg answers the gallery picker that
 * a prior click started.
 */
package com.valmevex.numberone.jobs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.testing.clickWhenEnabled
import com.valmevex.numberone.testing.click
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.AppLocale
import com.valmevex.numberone.core.error.message
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.util.ReadReceiptFileTest
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.domain.model.ServiceDraft
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J11-J16 from MainActivity: store, wallet purchase, manual USDT payment, promo preview, order history, rating. */
@RunWith(RobolectricTestRunner::class)
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class StoreJobsTest {
    companion object {
        // Before the application class starts: the app's client must be made against the stand-in.
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    @get:Rule val compose = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val backend = Remote.backend
    /**
     * Set by launchHome; pickJpeg needs it to reach the activity, so it may be used only after
     * launch.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun launchHome() {
        app.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        await("اختصارات")
    }

    /** Texts are the code's Arabic keys; tr() is applied while waiting (the language loads late). */
    private fun await(text: String, substring: Boolean = true) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text), substring).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for it: lists and dialogs arrive after their load. */
    private fun node(text: String, substring: Boolean = true): SemanticsNodeInteraction {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(tr(text), substring)).fetchSemanticsNodes().isNotEmpty() }
        // Waiting first lets lists and dialogs that arrive later be found; the first match is
        // returned.
        return compose.onAllNodes(hasText(tr(text), substring)).onFirst()
    }

    private fun open(text: String, substring: Boolean = true) = compose.clickWhenEnabled(hasText(tr(text), substring))

    /** Dialog buttons: no scrolling parent. */
    private fun tap(text: String, substring: Boolean = true) = node(text, substring).click()

    private fun type(label: String, text: String, scroll: Boolean = true) =
        compose.onNode(hasSetTextAction() and hasText(tr(label), substring = true)).apply { if (scroll) performScrollTo() }.performTextInput(text)

    /**
     * True when no node contains the translated text at all.
     */
    private fun absent(text: String) = compose.onAllNodesWithText(tr(text), true).fetchSemanticsNodes().isEmpty()

    /** A price no other service has, so its buttons can be found by it. */
    private fun price() = 20 + (100..2999).random() / 100.0

    /** A fresh user with [balance] and a service of [price] (stock 10); returns the user and the service id. */
    private fun prepare(balance: Double, price: Double) = runBlocking {
        val user = Remote.newUser()
        if (balance > 0) Remote.credit(user, balance)
        // Returns the user paired with the id of a new service at that price.
        user to Remote.addService(user, price)
    }

    private fun openStore() {
        launchHome()
        open("رقم خاص دائم (VIP)")
        await("الباقات والأرقام الخاصة")
    }

    /** The card's wallet button (buy, or top-up when the balance is short) for the service of [price]. */
    private fun pricedButton(price: Double, label: String = "اشترِ الآن من رصيدك • {0} USDT") =
        hasText(tr(label).substringBefore("{0}"), true) and hasText(formatAmount(price), true)

    /** Waits for the store to list it: the store loads after home's own load. */
    private fun priced(price: Double, label: String = "اشترِ الآن من رصيدك • {0} USDT"): SemanticsNodeInteraction {
        compose.waitUntil(15_000) { compose.onAllNodes(pricedButton(price, label)).fetchSemanticsNodes().isNotEmpty() }
        // onNode requires exactly one match, which random prices make likely.
        return compose.onNode(pricedButton(price, label))
    }

    private fun buy(price: Double) {
        priced(price).performScrollTo().click()
        // The confirm button sits in a dialog, so it is tapped without scrolling.
        tap("تأكيد الشراء")
    }

    /**
     * Follows the current locale, so the expected text matches what the screen shows.
     */
    private fun text(error: AppError) = error.message(AppLocale.isArabic)

    /** Answers the photo picker the way the host does, with a small real JPEG served through the ContentResolver. */
    private fun pickJpeg() {
        // The provider is registered under this authority, so the uri below resolves through the
        // ContentResolver.
        val authority = "com.valmevex.numberone.test.storepicker"
        Robolectric.setupContentProvider(ReadReceiptFileTest.PickerProvider::class.java, authority)
        val uri = Uri.parse("content://$authority/r.jpg?type=image/jpeg")
        // Encodes a 4×4 RGB image as JPEG in memory and serves those bytes for the uri.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()))
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Answers the last activity started for result. The picker must therefore be opened
            // before this is called.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun storeListsActiveServicesWithMonthlyYearlyPricesStockAndBalance() {
        val hidden = "Hidden " + Remote.uuid().take(6)
        runBlocking {
            val user = Remote.newUser()
            Remote.credit(user, 7.5)
            Remote.asAdmin()
            // Made through the admin and expected to stay off the store list, as checked at the
            // end.
            Remote.admin.upsertService(ServiceDraft(null, hidden, "", "US", 2.0, "off", false)).getOrThrow()
            Remote.signIn(user)
        }
        // Read through the user's wallet client so the expected count matches what the store
        // shows.
        val stock = runBlocking { Remote.wallet.getServices().getOrThrow() }.first { it.id == "whatsapp-uk" }.availableCount
        openStore()
        await("ChatGPT")
        await("WhatsApp")
        await("7.50 USDT")
        // chatgpt at 5: yearly is 12 months less 25%.
        await("5.00 USDT")
        // 5 × 12 × 0.75 = 45.
        await("45.00 USDT")
        await(trf("متوفر الآن • {0}", stock))
        await("نفدت الكمية حالياً")
        assertTrue(absent(hidden))
    }

    @Test
    fun storeWithoutActiveServicesShowsEmptyMessage() {
        runBlocking { Remote.newUser() }
        // Only the services that were active are switched off and kept, so the finally block
        // restores exactly those.
        val active = synchronized(backend.lock) { backend.services.values.filter { it["is_active"] == true }.onEach { it["is_active"] = false } }
        try {
            openStore()
            await("لا توجد خدمات متاحة حالياً. حاول لاحقاً.")
        } finally {
            synchronized(backend.lock) { active.forEach { it["is_active"] = true } }
        }
    }

    @Test
    fun walletPurchaseConfirmedCreatesOrderAndLowersBalance() {
        val price = price()
        prepare(50.0, price)
        openStore()
        priced(price).performScrollTo().click()
        await("الرصيد بعد الشراء")
        // The dialog previews the balance left after paying, for example 50 − 35.37 = 14.63.
        await(formatAmount(50 - price))
        tap("تأكيد الشراء")
        // Waits on the text before {0} first, since the order id is only fetched after the order
        // exists.
        await(tr("تم إنشاء الطلب {0} وخُصم المبلغ من محفظتك بنجاح").substringBefore("{0}"))
        // single holds because the user is fresh and made one purchase.
        val order = runBlocking { Remote.wallet.getMyOrders().getOrThrow() }.single()
        await(trf("تم إنشاء الطلب {0} وخُصم المبلغ من محفظتك بنجاح", order.id))
        await(formatAmount(50 - price) + " USDT")
        // Compared with a 1e-9 tolerance because the price is a double.
        assertEquals(50 - price, runBlocking { Remote.wallet.getWallet().getOrThrow().balance }, 1e-9)
    }

    @Test
    fun retryAfterLostReplySendsSameRequestIdAndChargesOnce() {
        val price = price()
        val (user, _) = prepare(50.0, price)
        openStore()
        priced(price)
        // The stand-in answers only after the client's 10 s timeout: the order is made, the reply is lost.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The thread holds the backend lock until release, so every backend call blocks while it
        // waits.
        val stall = thread { synchronized(backend.lock) { held.countDown(); release.await() } }
        // Ensures the lock is held before buying, otherwise the purchase could go through at once.
        held.await()
        try {
            buy(price)
            // Either error message counts, since a timed-out request may surface as either error.
            compose.waitUntil(20_000) { !absent(text(AppError.Network)) || !absent(text(AppError.Unknown)) }
        } finally {
            release.countDown()
            // Joined so the lock is free before the next backend read.
            stall.join()
        }
        // The blocked request is served once the lock frees, so its order appears even though the
        // client gave up.
        compose.waitUntil(15_000) { synchronized(backend.lock) { backend.orders.any { it["user_id"] == user.id } } }
        buy(price)
        // One order after two attempts: the retry reused the request id instead of making a new
        // order.
        val order = runBlocking { Remote.wallet.getMyOrders().getOrThrow() }.single()
        await(trf("تم إنشاء الطلب {0} وخُصم المبلغ من محفظتك بنجاح", order.id))
        assertEquals(50 - price, runBlocking { Remote.wallet.getWallet().getOrThrow().balance }, 1e-9)
    }

    @Test
    fun shortBalanceTurnsBuyIntoTopUpThatOpensWallet() {
        val price = price()
        // A balance of 1.0 is below any price from price(), so the card shows the top-up label.
        prepare(1.0, price)
        openStore()
        priced(price, "اشحن رصيدك للشراء ({0} USDT)").performScrollTo().click()
        await("رصيدك المتاح")
    }

    @Test
    fun outOfStockAndShortBalanceAtConfirmShowTheirMessages() {
        val price = price()
        val (user, id) = prepare(50.0, price)
        openStore()
        // Set after the store has loaded, so the card still offers buying and the refusal comes at
        // confirm.
        synchronized(backend.lock) { backend.services[id]!!["available_count"] = 0 }
        buy(price)
        await(text(AppError.NoStock))
        // Restores stock and sets the wallet directly to 1.0, below the price, for the second
        // refusal.
        synchronized(backend.lock) { backend.services[id]!!["available_count"] = 10; backend.wallets[user.id] = 1.0 }
        buy(price)
        await(text(AppError.InsufficientBalance))
        assertTrue(runBlocking { Remote.wallet.getMyOrders().getOrThrow() }.isEmpty())
    }

    @Test
    fun manualPaymentTakesValidTxIdAndReceiptThenIsUnderReview() {
        val price = price()
        val (user, _) = prepare(0.0, price)
        openStore()
        priced(price, "اشحن رصيدك للشراء ({0} USDT)")
        // One wallet button and one manual button per card, in the same order.
        val cards = compose.onAllNodes(hasText(tr("اشحن رصيدك للشراء ({0} USDT)").substringBefore("{0}"), true) or
            hasText(tr("اشترِ الآن من رصيدك • {0} USDT").substringBefore("{0}"), true)).fetchSemanticsNodes()
        // Finds the card whose button text contains this price; the tier and manual buttons share
        // its index.
        val index = cards.indexOfFirst { n -> n.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() }.any { formatAmount(price) in it.text } }
        // The yearly tier: 12 months less 25%, recorded at the price the checkout shows.
        val yearly = Math.round(price * 12 * 0.75 * 100) / 100.0
        compose.onAllNodes(hasText(tr("اشتراك سنوي"), substring = true))[index].performScrollTo().click()
        compose.onAllNodes(hasText(tr("الدفع اليدوي"), substring = false))[index].performScrollTo().click()
        await("عنوان التحويل")
        // The manual checkout creates the order before the address is shown, so it can be read
        // here.
        val order = synchronized(backend.lock) { backend.orders.single { it["user_id"] == user.id } }
        assertEquals(yearly, order["price"] as Double, 1e-9)
        await(backend.config["binance_wallet_address"] as String)
        await(order["id"] as String)
        await(formatAmount(yearly) + " USDT")
        await(tr("ينتهي خلال {0} س {1} د").substringBefore("{0}"))
        type("رقم المعاملة (TXID)", "12345")
        // A 5-character TXID fails the 64-character rule, and the submit button is not shown yet.
        await("يجب أن يتكوّن من 64 خانة (أرقام وحروف a-f)")
        assertTrue(absent("إرسال إثبات الدفع"))
        // Matches on the text before the newline only.
        open(tr("اختر لقطة شاشة التحويل من معرض الصور\nJPG أو PNG أو WEBP").substringBefore("\n"))
        pickJpeg()
        await("أدخل رقم معاملة صالحاً (الخطوة 2) لتفعيل الإرسال.")
        // With a receipt but an invalid TXID, the submit button shows but stays disabled.
        node("إرسال إثبات الدفع").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText(tr("رقم المعاملة (TXID)"), true)).performTextClearance()
        type("رقم المعاملة (TXID)", Remote.txHash())
        open("إرسال إثبات الدفع")
        await("تم إرسال إثبات الدفع. طلبك قيد المراجعة الآن.")
        // The order map was kept from before, so reading it under the lock sees the status after
        // submission.
        assertEquals("under_review", synchronized(backend.lock) { order["status"] })
    }

    @Test
    fun promoPreviewShowsDiscountAndUnknownCodeMessage() {
        runBlocking { Remote.newUser() }
        openStore()
        await("ChatGPT")
        // The first card is chatgpt's (price 5).
        open("لديك كوبون خصم؟ (معاينة الخصم)")
        type("كوبون الخصم", "welcome10")
        open("تحقق", substring = false)
        // WELCOME10 on price 5 gives a 0.50 discount and 4.50 to pay.
        await(trf("الكوبون صالح ({0}) • الخصم: {1} {3} • المبلغ بعد الخصم: {2} {3}", "WELCOME10", "0.50", "4.50", "USDT"))
        compose.onNode(hasSetTextAction() and hasText(tr("كوبون الخصم"), true)).performTextClearance()
        type("كوبون الخصم", "NOPE99")
        open("تحقق", substring = false)
        // The unknown code surfaces as the generic error message.
        await(text(AppError.Unknown))
    }

    @Test
    fun historyShowsOrdersAndTakesLateReceipt() {
        val price = price()
        val (user, id) = prepare(50.0, price)
        val waiting = runBlocking {
            // One wallet-paid order, then one created order that is still waiting for payment,
            // whose id is kept.
            Remote.wallet.purchaseServiceWithWallet(id, Remote.uuid()).getOrThrow()
            Remote.wallet.createOrder(id).getOrThrow().orderId
        }
        launchHome()
        open("سجل المشتريات")
        await("دُفع من رصيد المحفظة")
        await("بانتظار الدفع")
        await("تم استلام الإيصال")
        open("إرسال الإيصال ورقم المعاملة")
        type("رقم المعاملة (TXID)", Remote.txHash())
        // A TXID alone does not enable sending here.
        node("إرسال الإيصال", substring = false).assertIsNotEnabled()
        open("صورة الإيصال (اختياري — صورة واحدة)")
        pickJpeg()
        await(tr("تم اختيار الصورة ({0})").substringBefore("{0}"))
        tap("إرسال الإيصال", substring = false)
        await("تم إرسال إثبات الدفع. طلبك قيد المراجعة الآن.")
        val order = synchronized(backend.lock) { backend.orders.single { it["id"] == waiting } }
        assertEquals("under_review" to user.id, order["status"] to order["user_id"])
    }

    @Test
    fun completedOrderIsRatedOnce() {
        val (user, id) = prepare(50.0, price())
        runBlocking {
            val order = Remote.wallet.purchaseServiceWithWallet(id, Remote.uuid()).getOrThrow().orderId
            Remote.asAdmin()
            // The admin approves the order with a phone and an expiry, then the user is signed
            // back in for the UI.
            Remote.admin.approveOrder(order, "+15550001111", "2099-01-01").getOrThrow()
            Remote.signIn(user)
        }
        launchHome()
        open("سجل المشتريات")
        open("\u2605 \u062a\u0642\u064a\u064a\u0645 \u0627\u0644\u0637\u0644\u0628")
        await("قيّم الخدمة")
        tap("★ 4")
        type("تعليقك (اختياري)", "good line", scroll = false)
        tap("إرسال", substring = false)
        await("شكراً لك! تم إرسال تقييمك بنجاح")
        // The rate button must disappear once the review is sent, so an order is rated only once.
        compose.waitUntil(5_000) { absent("\u2605 \u062a\u0642\u064a\u064a\u0645 \u0627\u0644\u0637\u0644\u0628") }
        val review = synchronized(backend.lock) { backend.reviews.single { it["user_id"] == user.id } }
        // Exactly one review for this user, holding rating 4 and the typed comment.
        assertEquals(4 to "good line", review["rating"] to review["review_text"])
    }
}
