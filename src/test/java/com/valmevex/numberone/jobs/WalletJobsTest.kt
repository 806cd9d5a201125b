/*
 * Drives MainActivity under Robolectric through the wallet screens. It checks the balance and the
 * ledger filters, a USDT top-up that is credited only once a matching transfer exists, a Sham Cash
 * top-up approved by the admin, and the view model's refusals of bad input. Results are checked in
 * the UI and also read back through Remote. The tests switch Remote between a fresh user, the
 * admin and a signed-in user, and each Remote call acts as the account set last. UI steps go
 * through helpers that translate the Arabic keys and wait up to 15 seconds, and close() shuts the
 * scenario that launchHome records.
 */
package com.valmevex.numberone.jobs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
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
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.util.ReadReceiptFileTest
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.presentation.viewmodel.AppViewModel
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J17-J19 from MainActivity: wallet overview, USDT (BEP20) top-up by transaction id, Sham Cash top-up by receipt. */
@RunWith(RobolectricTestRunner::class)
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class WalletJobsTest {
    companion object {
        // Before the application class starts: the app's client must be made against the stand-in.
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    /**
     * The empty rule launches nothing itself. It attaches to the activity that launchHome starts,
     * and the coroutine effects it runs go to the Main dispatcher.
     */
    @get:Rule val compose = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private var scenario: ActivityScenario<MainActivity>? = null

    private fun launchHome(): ActivityScenario<MainActivity> {
        // Marks onboarding as seen before launch. commit() writes synchronously, so the value is
        // in place when MainActivity starts and the wait below can find the home screen.
        app.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit()
        // Returns only once the home screen's text shows, so each test's first action meets a
        // composed home screen. If it never shows, waitUntil fails after 15 seconds.
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it; await("اختصارات") }
    }

    @After fun close() { scenario?.close() }

    /** Texts are the code's Arabic keys; tr() is applied while waiting (the language loads late). */
    private fun await(text: String, substring: Boolean = true) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text), substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks once, without waiting, and takes the text as given rather than through tr(). Tests
     * call it after an await has settled the screen, to assert that a row is absent.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    /** Buttons and chips are matched whole, so a message or subtitle holding the same words is not taken. */
    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(tr(text))).onFirst()

    /**
     * Matches the whole text like node(), but through clickWhenEnabled. That waits until the
     * control exists and is enabled, then scrolls to it and clicks.
     */
    private fun open(text: String) = compose.clickWhenEnabled(hasText(tr(text)))

    private fun type(label: String, text: String) {
        // Finds the field by its label plus a set-text action, which leaves out plain labels.
        // onNode fails if no field or more than one field matches.
        val field = compose.onNode(hasSetTextAction() and hasText(tr(label), substring = true))
        // Clearing first makes the new value replace the old one. Tests type an invalid amount and
        // then a valid one into the same field, which would otherwise give text such as 012.5.
        field.performScrollTo().performTextClearance()
        field.performTextInput(text)
    }

    private fun openWallet() {
        open("المحفظة")
        await("رصيدك المتاح")
    }

    /** Answers the photo picker as the host does, with a small JPEG served through the ContentResolver. */
    private fun pickJpeg(scenario: ActivityScenario<MainActivity>) {
        val authority = "com.valmevex.numberone.test.walletpicker"
        Robolectric.setupContentProvider(ReadReceiptFileTest.PickerProvider::class.java, authority)
        val uri = Uri.parse("content://$authority/r.jpg?type=image/jpeg")
        // The picked file's bytes are Remote.JPEG followed by 60 zero bytes, served for this URI
        // through the shadow ContentResolver.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(Remote.JPEG + ByteArray(60)))
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Answers the activity the app last started for a result, as if the picker returned
            // this URI. It must come after the click that opened the picker, or there is no
            // started activity to answer.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun overviewShowsBalanceLedgerWithFilterAndBothRequestLists() {
        // Credits 42.50, then an admin debit of 2.50 leaves 40.00. A 7.25 USDT request and a
        // 150000 SYP Sham Cash request are then made as the user.
        runBlocking {
            val user = Remote.newUser()
            Remote.credit(user, 42.5)
            Remote.asAdmin()
            Remote.admin.adjustWalletBalance(user.id, -2.5, "fee", Remote.uuid()).getOrThrow()
            Remote.signIn(user)
            Remote.wallet.createTopUpRequest(CreateWalletTopUp(7.25)).getOrThrow()
            Remote.wallet.createShamCashTopUp("SHAM_CASH_SYP", 150000.0).getOrThrow()
        }
        launchHome()
        openWallet()
        await(ltr("40.00 USDT"))
        // Each ledger row shows the balance after it: 42.50 after the credit and 40.00 after the
        // debit.
        await(tr("الرصيد بعد: ") + ltr("42.50"))
        await(tr("الرصيد بعد: ") + ltr("40.00"))
        await(ltr("7.25 USDT"))
        // The outgoing filter keeps only the debit, written with a typographic minus sign, and
        // hides the credit. The incoming filter below does the reverse.
        open("صادرة")
        await(ltr("−2.50 USDT"))
        assertTrue(!shown(ltr("+42.50 USDT")))
        open("واردة")
        await(ltr("+42.50 USDT"))
        assertTrue(!shown(ltr("−2.50 USDT")))
        open("شحن عبر شام كاش")
        await(ltr("150000.00 SYP"))
    }

    @Test
    fun usdtTopUpByTransactionIdIsCreditedOnlyOnceBinanceHasTheTransfer() {
        runBlocking { Remote.newUser() }
        launchHome()
        openWallet()
        // Zero is refused with the range message. The 12.5 below passes and is shown back as
        // 12.50, next to the deposit address.
        type("المبلغ المطلوب (USDT)", "0")
        open("إنشاء طلب الإيداع")
        await("أدخل مبلغاً صحيحاً، بحد أقصى 100000 USDT")
        type("المبلغ المطلوب (USDT)", "12.5")
        open("إنشاء طلب الإيداع")
        await("أرسل المبلغ بالضبط كما يظهر، عبر شبكة BEP20، ثم اضغط «تحقق من الإيداع».")
        await("0x0123456789abcdef0123456789abcdef01234567")
        // Exactly one node may carry both the amount label and 12.50.
        compose.waitUntil(15_000) { count(hasText(tr("المبلغ الذي ستحوّله")) and hasText("12.50")) == 1 }
        type("رقم المعاملة (TXID)", "abc")
        open("تأكيد برقم المعاملة")
        await("أدخل رقم معاملة صالحاً من 64 خانة")
        val hash = Remote.txHash()
        // This hash is well formed, but no transfer has it yet, so the backend reports no match
        // and the balance stays 0.
        type("رقم المعاملة (TXID)", hash)
        open("تأكيد برقم المعاملة")
        await("No matching deposit was found yet")
        assertEquals(0.0, runBlocking { Remote.wallet.getWallet().getOrThrow().balance }, 0.0)
        // Once a transfer with this hash and amount exists, the verify button credits the request.
        Remote.backend.recordBinanceTransfer(hash, 12.5)
        open("تحقّق وأضف الرصيد")
        await("Deposit verified")
        // The balance joins the request row in showing the amount.
        compose.waitUntil(15_000) { count(hasText(ltr("12.50 USDT"))) == 2 }
        // The request is this user's only one, and its status is now credited.
        assertEquals("credited", runBlocking { Remote.wallet.getMyTopUpRequests().getOrThrow() }.single().status)
    }

    @Test
    fun aTransferWhoseHashAnotherRequestHoldsIsNotMatchedByAmount() = runBlocking {
        // The amount has two decimals, from 10.01 to 10.99 (a draw of 37 gives 10.37). Both
        // requests below use it, so only the hash sets them apart.
        val amount = 10 + (1..99).random() / 100.0
        val holder = Remote.newUser()
        val held = Remote.wallet.createTopUpRequest(CreateWalletTopUp(amount)).getOrThrow().id
        val hash = Remote.txHash()
        Remote.wallet.submitDepositTransaction(held, hash).getOrThrow()
        Remote.backend.recordBinanceTransfer(hash, amount)
        Remote.newUser()
        val other = Remote.wallet.createTopUpRequest(CreateWalletTopUp(amount)).getOrThrow().id
        // A second user's request for the same amount, verified with an empty hash, must not take
        // the transfer, so its balance stays 0.
        Remote.wallet.verifyDeposit(other, "").getOrThrow()
        assertEquals(0.0, Remote.wallet.getWallet().getOrThrow().balance, 0.0)
        Remote.signIn(holder)
        // The holder's request already holds the hash, so verifying it, also with an empty hash,
        // credits the full amount.
        Remote.wallet.verifyDeposit(held, "").getOrThrow()
        assertEquals(amount, Remote.wallet.getWallet().getOrThrow().balance, 1e-9)
    }

    @Test
    fun shamCashTopUpWithReceiptIsCreditedWhenTheAdminApproves() {
        val user = runBlocking { Remote.newUser() }
        val scenario = launchHome()
        openWallet()
        open("شحن عبر شام كاش")
        open("دولار USD")
        type("المبلغ الذي ستدفعه", "0")
        open("إنشاء الطلب")
        await("أدخل مبلغاً صحيحاً")
        type("المبلغ الذي ستدفعه", "15")
        open("إنشاء الطلب")
        await("تم إنشاء الطلب. حوّل المبلغ عبر شام كاش ثم ارفع صورة الإيصال لهذا الطلب.")
        await("SC-100200300")
        await("NumberOne")
        await(ltr("15.00 USD"))
        open("رفع إيصال لهذا الطلب")
        pickJpeg(scenario)
        // trf with an empty argument, cut before "()", leaves the message's fixed opening. The
        // wait then matches whatever file name fills the parentheses.
        await(trf("تم اختيار الصورة ({0})", "").substringBefore("()"))
        open("إرسال الإيصال للمراجعة")
        await("تم إرسال الإيصال. الطلب قيد المراجعة من الإدارة.")
        await("تم استلام الإيصال")
        // Approves outside the UI. The request is read as the user and approved by the admin for
        // 15.0, then the user signs back in so the app and the balance check act as that user.
        runBlocking {
            val id = Remote.wallet.getMyShamCashTopUps().getOrThrow().single().id
            Remote.asAdmin()
            Remote.admin.approveShamCashTopUp(id, 15.0).getOrThrow()
            Remote.signIn(user)
        }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await("اختصارات")
        openWallet()
        open("شحن عبر شام كاش")
        // The USD request is credited in USDT: 15 USD becomes 15.00 USDT.
        await(trf("أُضيف إلى محفظتك: {0}", ltr("15.00 USDT")))
        assertEquals(15.0, runBlocking { Remote.wallet.getWallet().getOrThrow().balance }, 1e-9)
    }

    @Test
    fun refusesBadAmountsAndMissingSelectionWithTheirMessages() {
        val vm = AppViewModel()
        // In a snapshot of its own: global state writes with no activity alive leave Compose's
        // apply-notification job pending into the next test, whose launch then never gets idle.
        val snapshot = Snapshot.takeMutableSnapshot()
        try { snapshot.enter {
            // Text, a negative number and just over 100000 all get the same range message. The
            // amount is the assertion's message, so a failure names the input.
            for (amount in listOf("ten", "-5", "100000.01")) {
                vm.setAmount(amount)
                vm.topUp()
                assertEquals(amount, tr("أدخل مبلغاً صحيحاً، بحد أقصى 100000 USDT"), vm.error)
            }
            // A valid hash with no deposit request chosen is refused for the missing selection.
            // checkDeposit below has the same precondition.
            vm.setTxHash(Remote.txHash())
            vm.submitDeposit()
            assertEquals(tr("اختر طلب الإيداع أولاً"), vm.error)
            vm.fail("")
            vm.checkDeposit()
            assertEquals(tr("اختر طلب الإيداع أولاً"), vm.error)
            vm.setShamAmount("abc")
            vm.createShamTopUp()
            assertEquals(tr("أدخل مبلغاً صحيحاً"), vm.error)
            vm.submitShamReceipt(Remote.JPEG, "image/jpeg", "jpg")
            assertEquals(tr("اختر طلب شام كاش أولاً"), vm.error)
            // None of the refusals leaves the loading flag set.
            assertTrue(!vm.loading)
        } } finally { snapshot.dispose() }
    }
}
