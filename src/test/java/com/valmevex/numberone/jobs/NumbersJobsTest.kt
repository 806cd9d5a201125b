/*
 * Drives MainActivity under Robolectric against the test backend to check instant virtual numbers,
 * subscriptions found by access code or id, and a subscription's SMS inbox. Each UI test makes a
 * fresh user through Remote, launches the activity with the onboarding flag set, and finds nodes
 * by an Arabic key or its English text through says. The lazy list is scrolled with seek, and
 * picker sheets are driven with pick. Backend collections are read or changed only inside
 * synchronized(backend.lock), and provider SMS are posted over HTTP before the screen's refresh is
 * pressed. One test calls purchaseVirtualNumber directly with Plain state holders instead.
 */
package com.valmevex.numberone.jobs

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.testing.clickWhenEnabled
import com.valmevex.numberone.testing.click
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.message
import com.valmevex.numberone.core.localization.ENGLISH_TEXT
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.data.repository.VirtualNumberRepositoryImpl
import com.valmevex.numberone.presentation.screens.virtualnumbers.purchaseVirtualNumber
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J20-J23 from MainActivity: instant numbers, a subscription by access code or by id, its SMS inbox. */
@RunWith(RobolectricTestRunner::class)
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class NumbersJobsTest {
    companion object {
        // Before the application class starts: the app's client must be made against the stand-in.
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    /**
     * Effects run on Dispatchers.Main, so the compose waits below and Robolectric's main looper
     * drive the same coroutines.
     */
    @get:Rule val compose = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Shared with the app's client, so tests can seed or inspect the backend's in-memory rows
     * while the UI runs.
     */
    private val backend = Remote.backend

    private fun launchHome(): ActivityScenario<MainActivity> {
        // commit writes synchronously, so the flag is stored before the activity starts and reads
        // it.
        app.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit()
        // Every test starts from this home text, so later waits do not race the first load.
        return ActivityScenario.launch(MainActivity::class.java).also { await("اختصارات") }
    }

    /**
     * Texts are the code's Arabic keys (or the Arabic and English of one message), matched in either
     * language: the language loads late, and a message keeps the language it was made in.
     */
    private fun says(vararg texts: String, substring: Boolean = true): SemanticsMatcher =
        texts.flatMap { listOf(it, ENGLISH_TEXT[it] ?: it) }.map { hasText(it, substring) }.reduce { a, b -> a or b }

    /**
     * Passes if any node matches any of the texts in either language. It fails the test after 15
     * s.
     */
    private fun await(vararg text: String, substring: Boolean = true) =
        compose.waitUntil(15_000) { compose.onAllNodes(says(*text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Takes the first match only; duplicates such as a code shown twice resolve to the earlier
     * node.
     */
    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(says(text)).onFirst()

    private fun open(text: String) = compose.clickWhenEnabled(says(text))

    /**
     * Vertical position in root coordinates. Tests compare two values of it to prove list order:
     * the smaller one is higher.
     */
    private fun top(text: String) = node(text).fetchSemanticsNode().positionInRoot.y

    /** Types into the screen's field once it is enabled (it is disabled while the view model loads). */
    private fun type(text: String) {
        // Waits only for an enabled field, but the next line then takes the first field
        // regardless.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // Clearing first lets the same field be reused: the id and code tests type several values
        // in a row.
        compose.onAllNodes(hasSetTextAction()).onFirst().run { performTextClearance(); performTextInput(text) }
    }

    /** Scrolls the lazy virtual-numbers list until [text] is composed (it may come from the backend). */
    private fun seek(vararg text: String) {
        // One deadline covers all retries, so a slow backend shows up as the last AssertionError
        // rather than a hang.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            try {
                // Throws AssertionError while no composed or lazily loadable item matches. The
                // loop catches it and lets the backend reply.
                compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(says(*text))
                return
            } catch (e: AssertionError) {
                if (System.currentTimeMillis() > end) throw e
                // The sleep plus waitForIdle lets pending recompositions and backend replies land
                // before the next scroll attempt.
                Thread.sleep(100); compose.waitForIdle()
            }
        }
    }

    /**
     * Scrolls first because the button may be outside the lazy list's composed window.
     */
    private fun press(text: String) { seek(text); open(text) }

    /** Opens a picker sheet, searches it and taps the row of [item]. */
    private fun pick(button: String, search: String, item: String) {
        // Exact match avoids hitting rows whose text merely contains the button label.
        val enabled: SemanticsMatcher = says(button, substring = false) and hasClickAction() and isEnabled()
        seek(button)
        // The picker button stays disabled until its data has loaded, so clicking earlier would be
        // lost.
        compose.waitUntil(15_000) { compose.onAllNodes(enabled).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(enabled).onFirst().performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(search)
        compose.onAllNodes(hasText(item) and hasClickAction()).onFirst().performClick()
        // The sheet has closed once no text field remains; the next pick would otherwise type into
        // the old sheet.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    }

    /** Waits until the order card's buttons are enabled again (no order call running). */
    private fun settle() {
        compose.waitForIdle()
        // The refresh button is disabled while an order call runs, so its enabled state marks the
        // end of that call.
        compose.waitUntil(15_000) { compose.onAllNodes(says("تحديث الرسائل", substring = false) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Takes the newest activation of that user. toMap copies it under the lock, so assertions read
     * a stable snapshot.
     */
    private fun lastActivation(userId: String) = synchronized(backend.lock) { backend.activations.last { it["user_id"] == userId }.toMap() }

    /** The 5sim provider sends an SMS, through the stand-in's HTTP path. */
    private fun providerSms(activationId: Any?, code: String) {
        val c = URL(backend.url + "/stub/fivesim/sms").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        // The JSON carries the activation id as a string whatever its type, and wraps the code in
        // a text message.
        c.outputStream.use { it.write("""{"activation_id":"$activationId","code":"$code","text":"Your code $code"}""".toByteArray()) }
        // A non-200 reply means the SMS was not stored, and later waits for the code would time
        // out without saying why.
        assertEquals(200, c.responseCode)
    }

    @Test
    fun instantNumberBoughtReadsCodesAndCancelsWithRefund() {
        // With 5.00 of credit, one 0.96 purchase leaves 4.04, which the later balance checks use.
        val user = runBlocking { Remote.newUser().also { Remote.credit(it, 5.0) } }
        val scenario = launchHome()
        // Leaves the screen the way the system back button does, so home reloads the open number.
        val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        open("الأرقام الافتراضية")
        seek("5.00 USDT")
        pick("اختر الخدمة", "Tele", "Telegram")
        pick("اختر الدولة", "Germ", "Germany")
        // Base prices 0.80 and 0.64 with the stand-in's 20% margin; the higher success rate first.
        seek("0.77 USDT")
        // 0.64 × 1.2 = 0.768 shows as 0.77, and 0.80 × 1.2 = 0.96; the auto choice is charged
        // 0.96.
        seek("0.96 USDT")
        seek("تلقائي • أعلى نسبة تسليم")
        // The operator with 92% must sit above the one with 80%, confirming the order by success
        // rate.
        assertTrue(top("virtual21 • 92%") < top("virtual34 • 80%"))
        press("شراء رقم الآن")
        seek("تم شراء الرقم وخصم المبلغ من المحفظة")
        // 5.00 − 0.96 = 4.04 after the first purchase.
        seek("4.04 USDT")
        val bought = lastActivation(user.id)
        seek(bought["phone"] as String)
        seek("بانتظار وصول الرسالة…")
        val key = "ينتهي خلال %02d:%02d"
        // Formats 19 minutes 0 seconds as "…19:00" and drops the trailing two digits, so any
        // second within minute 19 matches.
        seek(*listOf(key, ENGLISH_TEXT[key] ?: key).map { String.format(java.util.Locale.US, it, 19, 0).dropLast(2) }.toTypedArray())

        providerSms(bought["activation_id"], "731904")
        press("تحديث الرسائل")
        seek("731904")
        press("طلب كود جديد الآن (SMS)")
        // A new code is only requested once the previous call ends; an SMS posted during it could
        // be missed by the next refresh.
        settle()
        providerSms(bought["activation_id"], "246810")
        press("تحديث الرسائل")
        seek("246810")
        // Home shows the open number with its code and buttons.
        back()
        await(bought["phone"] as String)
        await("246810")
        await("طلب كود جديد الآن (SMS)")
        open("الأرقام الافتراضية")
        pick("اختر الخدمة", "Tele", "Telegram")
        pick("اختر الدولة", "Germ", "Germany")

        press("شراء رقم الآن")
        // Second purchase: 4.04 − 0.96 = 3.08.
        seek("3.08 USDT")
        // The wallet reload goes on after the balance shows; one asked for meanwhile is dropped.
        repeat(20) { Thread.sleep(100); compose.waitForIdle() }
        press("إلغاء الرقم")
        seek("تم إلغاء الرقم وتحديث الاسترداد إن وُجد")
        // Cancelling refunds the 0.96, bringing the balance back to 4.04.
        seek("4.04 USDT")
        val cancelled = lastActivation(user.id)
        assertEquals("CANCELED", cancelled["status"])
        // The cancelled number is the latest: Home no longer shows it as active.
        back()
        await("لا يوجد لديك رقم نشط. فعّل واتساب أو تيليجرام برقم فوري، أو اشترك برقم خاص.")
        // The phone may appear inside longer texts, so a substring search over all nodes checks
        // that it is gone everywhere.
        assertTrue(compose.onAllNodes(hasText(cancelled["phone"] as String, substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun instantNumberRefusalsShowInsufficientBalanceAndNoStock() {
        // The user has no credit, so the first purchase must be refused for balance before stock
        // is touched.
        runBlocking { Remote.newUser() }
        launchHome()
        open("الأرقام الافتراضية")
        pick("اختر الخدمة", "Goo", "Google")
        pick("اختر الدولة", "Germ", "Germany")
        seek("رصيدك الحالي لا يكفي لهذا الشراء.")
        press("شراء رقم الآن")
        // Either locale's message is accepted, since a message keeps the language it was made in.
        seek(AppError.InsufficientBalance.message(true), AppError.InsufficientBalance.message(false))
        val stock = synchronized(backend.lock) { backend.fiveSimStock.filter { it["country_code"] == "germany" && it["service_code"] == "google" } }
        // Saved by index so the finally block restores each row's own quantity.
        val saved = stock.map { it["available_qty"] }
        try {
            // The stock rows are shared maps; zeroing them in place makes the backend report no
            // stock for this pair.
            synchronized(backend.lock) { stock.forEach { it["available_qty"] = 0 } }
            press("شراء رقم الآن")
            seek(AppError.NoStock.message(true), AppError.NoStock.message(false))
        } finally {
            // Restores stock even when the assertion fails, because later tests read the same
            // backend rows.
            synchronized(backend.lock) { stock.forEachIndexed { i, row -> row["available_qty"] = saved[i] } }
        }
    }

    /**
     * The screen's state holders, outside Compose's snapshots: a snapshot state written here, off any
     * composition after an earlier test's, kept the next test classes' Compose from idling.
     */
    private class Plain<T>(override var value: T) : MutableState<T> {
        /**
         * Destructuring is how the state holders are read and written, so both components go
         * through the plain field.
         */
        override fun component1() = value
        override fun component2(): (T) -> Unit = { value = it }
    }

    @Test
    fun failedPurchaseRetriedResendsItsRequestId() = runBlocking {
        val user = Remote.newUser()
        val numbers = VirtualNumberRepositoryImpl()
        val catalog = numbers.catalog().getOrThrow()
        val country = catalog.countries.first { it.countryCode == "england" }
        val service = catalog.services.first { it.code == "whatsapp" }
        val operator = numbers.quote(country.countryCode, service.code).getOrThrow().operators.first()
        val pending = Plain<String?>(null)
        val auto = Plain<String?>("auto")
        // The user has no balance, so this must fail, yet it leaves a request id in pending.
        assertTrue(purchaseVirtualNumber(numbers, country, service, operator, pending, auto).isFailure)
        val requestId = pending.value
        Remote.credit(user, 5.0)
        // The same pending holder is passed again, so the retry carries the saved id. The
        // assertion checks that the backend recorded that id.
        purchaseVirtualNumber(numbers, country, service, operator, pending, auto).getOrThrow()
        assertEquals(requestId, lastActivation(user.id)["request_id"])
    }

    private class Sub(val id: String, val code: String, val phone: String)

    /** [count] subscriptions assigned to a fresh signed-in user by the admin; [sms] go to the first one's inbox. */
    private fun subscriptions(count: Int, vararg sms: String): List<Sub> = runBlocking {
        /**
         * A user is created and given a service before the session switches to the admin.
         */
        val user = Remote.newUser()
        val service = Remote.addService(user, 5.0)
        Remote.asAdmin()
        val subs = (1..count).map {
            // Eight characters of a new uuid keep codes distinct between tests, for example
            // CODE1A2B3C4D.
            val code = "CODE" + Remote.uuid().take(8).uppercase()
            // The seven random digits give a phone number that the next line's list lookup can
            // find uniquely.
            val phone = "+1555" + (1000000..9999999).random()
            Remote.admin.assignSubscription(user.id, service, phone, code, "2099-01-01").getOrThrow()
            // assignSubscription's result is not used for the id; the id is read back from the
            // admin list by phone.
            Sub(Remote.admin.listSubscriptions().getOrThrow().first { it.phoneNumber == phone }.id, code, phone)
        }
        /**
         * Every message goes to the first subscription only.
         */
        sms.forEach { Remote.admin.sendSubscriptionSms(subs[0].id, "WhatsApp", it).getOrThrow() }
        /**
         * Signs the user back in so the app, launched afterwards, runs as the subscription owner.
         */
        Remote.signIn(user)
        subs
    }

    @Test
    fun accessCodeShowsSubscriptionAndRefusesBlankAndUnknownCodes() {
        val sub = subscriptions(1, "Your code is 482913").single()
        launchHome()
        open("استخدام رمز الوصول")
        // Pressing verify with an empty field must show the prompt to enter a code.
        open("التحقق من الرمز")
        await("أدخل رمز الوصول")
        type("NOSUCHCODE1")
        open("التحقق من الرمز")
        await("لم يتم العثور على اشتراك بهذا الرمز")
        type(sub.code)
        open("التحقق من الرمز")
        await("عرض الاشتراك والرسائل")
        open("عرض الاشتراك والرسائل")
        await(sub.id)
        await(sub.phone)
        // Exact match, so only a node holding just the highlighted code passes, not the message
        // text.
        await("482913", substring = false)
    }

    @Test
    fun subscriptionByIdComesToTopAndUnknownIdHasItsMessage() {
        // Destructuring a List takes its first two elements.
        val (first, second) = subscriptions(2)
        launchHome()
        open("اشتراكاتي")
        type(Remote.uuid())
        open("عرض تفاصيل الاشتراك")
        await("لم يتم العثور على اشتراك بهذا المعرّف")
        type(first.id)
        open("عرض تفاصيل الاشتراك")
        await(first.phone)
        type(second.id)
        open("عرض تفاصيل الاشتراك")
        await(second.phone)
        await("تم تحديث بيانات الاشتراك بنجاح")
        // The most recently looked-up subscription moves above the earlier one.
        assertTrue(top(second.phone) < top(first.phone))
    }

    @Test
    fun smsInboxListsNewestFirstWithCopyableCode() {
        val sub = subscriptions(1, "Your code is 111111", "Login code 222222, valid 10 min").single()
        launchHome()
        open("استخدام رمز الوصول")
        type(sub.code)
        open("التحقق من الرمز")
        await("عرض الاشتراك والرسائل")
        open("عرض الاشتراك والرسائل")
        await("فتح صندوق الرسائل")
        open("فتح صندوق الرسائل")
        val count = "{0} رسالة • اضغط على الرمز لنسخه"
        // The count key holds a {0} placeholder, replaced by 2 in both languages.
        await(*listOf(count, ENGLISH_TEXT[count] ?: count).map { it.replace("{0}", "2") }.toTypedArray())
        // The later message sits on top, so the inbox lists the newest first.
        assertTrue(top("Login code 222222") < top("Your code is 111111"))
        // Each code shows on its own (the highlight) and in a copy field.
        assertEquals(2, compose.onAllNodes(hasText("222222")).fetchSemanticsNodes().size)
        // Clicking the clickable 222222 node copies it; the clipboard is then read through the
        // system ClipboardManager.
        compose.onAllNodes(hasText("222222") and hasClickAction()).onFirst().performScrollTo().performClick()
        assertEquals("222222", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
    }
}
