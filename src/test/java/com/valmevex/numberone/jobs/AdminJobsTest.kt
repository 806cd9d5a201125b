/*
 * Drives the admin panel of MainActivity under Robolectric against the test backend: role check, a
 * single failing section, overview counts, finance reports, payment settings, announcements and
 * balance edits. Each test seeds data through Remote inside runBlocking, switches the session to
 * admin with Remote.asAdmin and, where figures are checked, computes them with the same helpers
 * the panel uses (needsAdminAction, dailyTotals, totalsWhere, statusTone, formatAmount). It then
 * opens the panel through openPanel, which waits for every progress indicator to disappear, and
 * matches texts built with tr() and trf(). Tests that change shared state, such as an injected
 * ledger row or the payment configuration, undo it in finally.
 */
package com.valmevex.numberone.jobs

import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.testing.clickWhenEnabled
import com.valmevex.numberone.testing.click
import com.valmevex.numberone.core.components.StatusTone
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.statusTone
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.data.remote.SupabaseWalletDataSource
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.isOpenStatus
import com.valmevex.numberone.presentation.screens.admin.Totals
import com.valmevex.numberone.presentation.screens.admin.dailyTotals
import com.valmevex.numberone.presentation.screens.admin.totalsWhere
import com.valmevex.numberone.presentation.util.needsAdminAction
import com.valmevex.numberone.presentation.util.waitingForCustomer
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A1-A5 and A11 from MainActivity: panel, overview, finance, payment settings, announcements, users. */
@RunWith(RobolectricTestRunner::class)
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class AdminJobsTest {
    companion object {
        /**
         * Runs once before the class, ahead of the application class creating its backend client.
         */
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    /**
     * Effects run on the main looper, so the UI must be idled before they apply.
     */
    @get:Rule val compose = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun launchHome() {
        // commit() stores the walkthrough flag synchronously before the activity reads it, so the
        // launch goes straight to home for the saved session.
        app.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit()
        ActivityScenario.launch(MainActivity::class.java)
        // Home is ready once its shortcuts heading shows.
        await("اختصارات")
    }

    /**
     * Unlike node lookups elsewhere, waiting matches by substring by default, so a label followed
     * by a count or a longer message still counts.
     */
    private fun await(text: String, substring: Boolean = true) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text), substring).fetchSemanticsNodes().isNotEmpty() }

    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(tr(text), substring = true)).onFirst()

    private fun open(text: String) = compose.clickWhenEnabled(hasText(tr(text), substring = true))

    /**
     * Chips match their exact text, so a chip is not confused with a longer label that contains
     * it.
     */
    private fun pick(chip: String) = compose.onNode(hasText(tr(chip))).performScrollTo().performClick()

    /**
     * Text and the set-text action must be on one node, so the label is found on the field itself
     * and not on a nearby caption.
     */
    private fun field(label: String) = compose.onNode(hasText(tr(label), substring = true) and hasSetTextAction())

    /**
     * Clears before typing, since typing appends and a field may hold a value loaded from the
     * backend.
     */
    private fun type(label: String, text: String) = field(label).performScrollTo().run { performTextClearance(); performTextInput(text) }

    private fun exists(matcher: SemanticsMatcher) =
        assertTrue(compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty())

    private fun idle() = compose.waitUntil(30_000) {
        // Sections still loading show progress indicators, which carry ProgressBarRangeInfo; none
        // left means every section has finished, within 30 seconds.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
    }

    /** Home as the admin (signed in before), then the panel from its link, every section loaded. */
    private fun openPanel() {
        launchHome()
        await("لوحة الإدارة")
        open("لوحة الإدارة")
        // The total-users card appears once the overview has data.
        await("إجمالي المستخدمين")
        idle()
    }

    private fun scrollTo(text: String) {
        // Scrolls the one lazy list with a scroll-to-key action until the wanted item is composed,
        // since items off screen have no semantics nodes.
        compose.onNode(hasScrollToKeyAction()).performScrollToNode(hasText(tr(text), substring = true))
        compose.waitForIdle()
    }

    /** A card value beside its label (KPI cards and report rows lay both side by side). */
    private fun beside(value: String, label: String) = exists(hasText(value, substring = true) and hasAnySibling(hasText(label)))

    @Test
    fun adminOpensPanelFromHomeWithEverySectionLoaded() {
        runBlocking { Remote.asAdmin() }
        openPanel()
        // No failure banner, so every section loaded.
        assertTrue(compose.onAllNodesWithText(tr("تعذر تحميل بعض الأقسام:"), substring = true).fetchSemanticsNodes().isEmpty())
        open("المستخدمون والأرصدة")
        // The users section lists accounts, including the admin's own email.
        await(TestBackend.ADMIN_EMAIL)
    }

    @Test
    fun panelRefusesNonAdminAndNamesAFailedSection() {
        val user = runBlocking { Remote.newUser() }
        runBlocking { Remote.asAdmin() }
        launchHome()
        await("لوحة الإدارة")
        // The panel checks the role itself: the session is now a customer's, home still shows the link.
        runBlocking { Remote.signIn(user) }
        open("لوحة الإدارة")
        await("غير مصرح بالوصول")

        // A ledger row the app cannot read makes that one section fail.
        val bad = mutableMapOf<String, Any?>("id" to Remote.uuid(), "amount" to listOf(1), "created_at" to "2020-01-01T00:00:00Z")
        val backend = Remote.backend
        // Backend collections are changed only under its lock.
        synchronized(backend.lock) { backend.ledger += bad }
        try {
            runBlocking { Remote.asAdmin() }
            // Refresh reloads every section as the admin, meeting the bad row.
            compose.onNode(hasContentDescription(tr("تحديث"))).performClick()
            await("تعذر تحميل بعض الأقسام:")
            idle()
            // One node holds both the failure banner and the ledger section's name, so the banner
            // names the section that failed.
            exists(hasText(tr("سجل الحركات"), substring = true) and hasText(tr("تعذر تحميل بعض الأقسام:"), substring = true))
            // Other sections still show their figures.
            exists(hasText(tr("إجمالي المستخدمين")))
        } finally {
            // Removing the row keeps later tests that read the ledger working.
            synchronized(backend.lock) { backend.ledger.remove(bad) }
        }
    }

    @Test
    fun overviewShowsWhatNeedsActionWaitingKpisAndStaleOrders() {
        val user = runBlocking {
            val user = Remote.newUser()
            val serviceId = Remote.addService(user, 3.0)
            val paid = Remote.wallet.createOrder(serviceId).getOrThrow().orderId
            val path = Remote.wallet.uploadReceipt(paid, Remote.JPEG, "image/jpeg", "jpg").getOrThrow()
            // The first order gets a receipt and a transaction hash, so it waits for the admin.
            Remote.wallet.submitOrderPayment(paid, Remote.txHash(), path).getOrThrow()
            val waiting = Remote.wallet.createOrder(serviceId).getOrThrow().orderId
            val backend = Remote.backend
            synchronized(backend.lock) {
                // The second order is left unpaid and backdated 30 days, so it counts as waiting
                // for the customer and also shows as stale.
                backend.orders.first { it["id"] == waiting }["created_at"] = backend.iso(Instant.now().minus(30, ChronoUnit.DAYS))
            }
            Remote.asAdmin()
            user
        }
        val (orders, sham, users) = runBlocking {
            Triple(Remote.admin.listOrders().getOrThrow(), Remote.admin.listShamCashTopUps().getOrThrow(), Remote.admin.listUsers().getOrThrow())
        }
        val action = orders.count { it.needsAdminAction() }
        // Waiting counts orders waiting for the customer plus open Sham Cash top-ups that have no
        // receipt yet.
        val waiting = orders.count { it.waitingForCustomer() } + sham.count { isOpenStatus(it.status) && it.receiptPath == null }
        // Revenue sums prices of orders whose status tone is SUCCESS, the same rule the KPI uses.
        val revenue = orders.filter { statusTone(it.status) == StatusTone.SUCCESS }.sumOf { it.price }
        openPanel()
        // trf fills {0} with the count, so the section heading must show exactly the number
        // computed here.
        await(trf("الطلبات والاشتراكات ({0})", action))
        await("طلبات الشراء والاشتراكات")
        await(trf("{0} بانتظار رفع العميل للإيصال (لا يتطلب إجراءً منك)", waiting))
        beside(users.size.toString(), tr("إجمالي المستخدمين"))
        beside(orders.size.toString(), tr("إجمالي الطلبات"))
        beside(formatAmount(revenue), tr("حجم الإيرادات"))
        scrollTo("طلبات متأخرة")
        // The backdated order's owner appears under stale orders.
        await(user.email)
    }

    @Test
    fun financeReportAndWalletLedger() {
        val user = runBlocking {
            val user = Remote.newUser()
            // The account gets 20, spends 4 on a wallet purchase, then submits a 10 Sham Cash
            // top-up that the admin approves for 9.5.
            Remote.credit(user, 20.0)
            val serviceId = Remote.addService(user, 4.0)
            Remote.wallet.purchaseServiceWithWallet(serviceId, Remote.uuid()).getOrThrow()
            val shamId = Remote.wallet.createShamCashTopUp("SHAM_CASH_USD", 10.0).getOrThrow()
            Remote.wallet.submitShamCashReceipt(shamId, Remote.JPEG, "image/jpeg", "jpg").getOrThrow()
            Remote.asAdmin()
            val order = Remote.admin.listOrders().getOrThrow().first { it.userId == user.id }
            Remote.admin.approveOrder(order.id, "+15550004444", "2031-01-01").getOrThrow()
            Remote.admin.approveShamCashTopUp(shamId, 9.5).getOrThrow()
            user
        }
        val daily = runBlocking {
            // Totals come from the same three lists the panel reads, grouped by day with the
            // panel's own function.
            dailyTotals(Remote.admin.listOrders().getOrThrow(), Remote.admin.listDeposits().getOrThrow(), Remote.admin.listShamCashTopUps().getOrThrow())
        }
        val today = LocalDate.now()
        val month = YearMonth.from(today)
        // A day with no activity counts as empty totals.
        val day = daily[today] ?: Totals()
        // Sums the days that fall in the current month.
        val inMonth = totalsWhere(daily) { YearMonth.from(it) == month }
        // At least, not exactly: other tests add sales and deposits to the same backend on the
        // same day.
        assertTrue(day.sales >= 4.0 && day.deposits >= 9.5)
        openPanel()
        scrollTo("التقارير المالية")
        beside(formatAmount(day.deposits), tr("إيداعات اليوم"))
        beside(formatAmount(day.sales), tr("مبيعات اليوم"))
        beside(formatAmount(inMonth.deposits), tr("إيداعات الشهر"))
        beside(formatAmount(inMonth.sales), tr("مبيعات الشهر"))
        // Report rows are labelled by ISO date and month, wrapped by ltr() as the screen wraps
        // them.
        beside(formatAmount(day.sales), ltr(today.toString()))
        beside(formatAmount(inMonth.deposits), ltr(month.toString()))
        scrollTo("سجل حركات المحافظ")
        // The 20 credit shows as a ledger row beside the user's email.
        beside(formatAmount(20.0), user.email)
        await("تعديل إداري")
    }

    @Test
    fun paymentSettingsSavedRefuseMalformedAddressAndReachCustomers() {
        val user = runBlocking { Remote.newUser() }
        // The current configuration is saved first so finally can restore it.
        val original = runBlocking { Remote.asAdmin(); Remote.admin.getPaymentConfig().getOrThrow() }
        // 0x plus ten repeats of four characters gives 42 characters, the length the error message
        // names.
        val address = "0x" + "ab12".repeat(10)
        try {
            openPanel()
            scrollTo("حفظ الإعدادات")
            // Six characters are too short for the 42-character rule.
            type("عنوان محفظة Binance", "0x1234")
            open("حفظ الإعدادات")
            await("عنوان محفظة BEP20 غير صالح (يبدأ بـ 0x ويتكون من 42 خانة)")
            // Saved as typed: a ")" is refused, not turned into the "0" that would make it valid.
            type("عنوان محفظة Binance", address.dropLast(1) + ")")
            open("حفظ الإعدادات")
            await("عنوان محفظة BEP20 غير صالح (يبدأ بـ 0x ويتكون من 42 خانة)")
            type("عنوان محفظة Binance", address)
            type("رقم حساب Sham Cash", "SC-777")
            open("حفظ الإعدادات")
            await("تم حفظ الإعدادات بنجاح")
            // As the customer, the live deposit configuration must carry what the admin saved.
            val live = runBlocking { Remote.signIn(user); SupabaseWalletDataSource().getLiveDepositConfig() }
            assertEquals(address to "SC-777", live.usdtAddress to live.shamAccount)
        } finally {
            // Restores the earlier configuration so later tests see it unchanged.
            runBlocking { Remote.asAdmin(); Remote.admin.updatePaymentConfig(original).getOrThrow() }
        }
    }

    @Test
    fun announcementToOneCustomerAndToAllReachesTheirNotifications() {
        val (one, other) = runBlocking { Remote.newUser() to Remote.newUser() }
        runBlocking { Remote.asAdmin() }
        // Six characters of a fresh UUID mark this run's notifications apart from others in the
        // shared backend.
        val tag = Remote.uuid().take(6)
        openPanel()
        // Scrolls the lazy list by item key straight to the send-notification section.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("admin-send-notif")
        pick("عميل محدد")
        node("اختر العميل").performScrollTo().performClick()
        // Types the email into the picker dialog's search field.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(one.email)
        // Excludes the search field, which also contains the email, so the tap hits the matching
        // customer row.
        compose.onNode(hasText(one.email, substring = true) and hasAnyAncestor(isDialog()) and !hasSetTextAction()).performClick()
        type("عنوان الإشعار", "Only you $tag")
        type("نص الإشعار", "personal")
        open("إرسال للعميل المحدد")
        // Sending to a chosen customer reaches exactly one.
        await(trf("تم إرسال الإشعار إلى {0} عميل بنجاح", 1))
        pick("جميع العملاء")
        type("عنوان الإشعار", "Everyone $tag")
        type("نص الإشعار", "news")
        open("إرسال لجميع العملاء")
        // The count for all customers depends on every account in the backend, so the message is
        // built with a marker and only its text before the count is awaited.
        await(trf("تم إرسال الإشعار إلى {0} عميل بنجاح", "§").substringBefore("§"))
        // Signs in as the given customer and keeps only this run's titles, found by the tag at
        // their end.
        fun titles(user: Remote.Account) = runBlocking {
            Remote.signIn(user)
            AppContainer.engagementRepository.getMyNotifications().getOrThrow().map { it.title }.filter { it.endsWith(tag) }.toSet()
        }
        // The chosen customer gets both notifications, the other customer only the broadcast.
        assertEquals(setOf("Only you $tag", "Everyone $tag"), titles(one))
        assertEquals(setOf("Everyone $tag"), titles(other))
    }

    @Test
    fun usersSearchAdjustBalanceRefuseNegativeAndShowDetails() {
        val user = runBlocking {
            val user = Remote.newUser()
            // Credit 10 minus the 4 purchase leaves a balance of 6.
            Remote.credit(user, 10.0)
            val serviceId = Remote.addService(user, 4.0)
            Remote.wallet.purchaseServiceWithWallet(serviceId, Remote.uuid()).getOrThrow()
            Remote.asAdmin()
            Remote.admin.assignSubscription(user.id, serviceId, "+15550003333", "code-1234", "2031-01-01").getOrThrow()
            user
        }
        openPanel()
        open("المستخدمون والأرصدة")
        type("بحث بالإيميل أو الـ ID", user.email)
        await(trf("الأرقام ({0})", 1))
        open("تعديل الرصيد")
        open("خصم")
        // Deducting 7 from 6 would leave -1, which must be refused.
        type("المبلغ (USDT)", "7")
        type("ملاحظة التدقيق (مطلوبة)", "refund of a double charge")
        node("تأكيد").performClick()
        await("لا يمكن أن يصبح الرصيد سالباً")
        type("المبلغ (USDT)", "2")
        node("تأكيد").performClick()
        // Deducting 2 from 6 leaves 4.0, which the success message shows.
        await(trf("تم تحديث الرصيد. الرصيد الجديد: {0} USDT", 4.0))
        // The backend balance matches, within a tolerance for floating-point sums.
        assertEquals(4.0, runBlocking { Remote.admin.listUsers().getOrThrow().single { it.userId == user.id }.balance }, 1e-9)
        // Waits until the reload after the change finishes before opening the numbers list.
        idle()
        open(trf("الأرقام ({0})", 1))
        await(trf("الأرقام والاشتراكات ({0})", 1))
        // The assigned subscription's number shows in the user's details.
        await("+15550003333")
        await(trf("آخر الطلبات ({0})", 1))
    }
}
