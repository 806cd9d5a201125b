/*
 * Runs the engagement features from a launched MainActivity under Robolectric: notifications and
 * unread counts, referral codes, support links, background alert polling, push token registration,
 * update prompts and the crash handler. Tests seed state through Remote and AppContainer, launch
 * home with onboarding marked as seen, and act through Compose lookups with 15-second waits.
 * Results are checked through Robolectric shadows: started intents, the clipboard, toasts and
 * posted notifications. Tests that change backend version data or alert preferences put the
 * defaults back in finally blocks, so later tests start from them.
 */
package com.valmevex.numberone.jobs

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.valmevex.numberone.CrashActivity
import com.valmevex.numberone.notifications.AppAlertMonitor
import com.valmevex.numberone.stubs.push.PushTokenService
import java.io.File
import org.robolectric.Robolectric
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.di.AppContainer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.testing.clickWhenEnabled
import com.valmevex.numberone.testing.click
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J24, J25, J27-J31 from MainActivity: notifications, referrals, support, alerts, push token, update, crash. */
@RunWith(RobolectricTestRunner::class)
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class EngagementJobsTest {
    companion object {
        // Before the application class starts: the app's client must be made against the stand-in.
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    /**
     * Launches nothing itself. It attaches to whatever MainActivity composes once ActivityScenario
     * starts it.
     */
    @get:Rule val compose = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Returns the scenario so a caller can close it before launching again. The awaited text
     * signals that home has been composed.
     */
    private fun launchHome(): ActivityScenario<MainActivity> {
        app.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit()
        return ActivityScenario.launch(MainActivity::class.java).also { await("اختصارات") }
    }

    /** Texts are the code's Arabic keys; tr() is applied while waiting (the language loads late). */
    private fun await(text: String, substring: Boolean = true) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text), substring).fetchSemanticsNodes().isNotEmpty() }

    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(tr(text), substring = true)).onFirst()

    /**
     * Delegates to clickWhenEnabled, so the click waits until a matching node is enabled.
     */
    private fun open(text: String, substring: Boolean = true) = compose.clickWhenEnabled(hasText(tr(text), substring))

    @Test
    fun notificationsBadgeMarkOneAndMarkAll() {
        runBlocking {
            val user = Remote.newUser()
            Remote.asAdmin()
            Remote.admin.sendAdminNotification(listOf(user.id), "First notice", "one").getOrThrow()
            Remote.admin.sendAdminNotification(listOf(user.id), "Second notice", "two").getOrThrow()
            // Sending happens as the admin. The session then switches to the recipient, so the app
            // launches as that user.
            Remote.signIn(user)
        }
        launchHome()
        // An exact match on "2" stops texts that merely contain a 2 from matching the unread
        // badge.
        await("2", substring = false)
        open("الإشعارات")
        await("Second notice")
        await(trf("تحديد الكل كمقروء ({0})", 2))
        open("First notice")
        // Opening one notice marks it read, so the count in the mark-all label drops from 2 to 1.
        await(trf("تحديد الكل كمقروء ({0})", 1))
        open(trf("تحديد الكل كمقروء ({0})", 1))
        await("تم تحديد جميع الإشعارات كمقروءة")
        // Read through the app's repository as the signed-in user. Zero shows mark-all reached the
        // backend.
        assertEquals(0L, runBlocking { AppContainer.engagementRepository.countUnreadNotifications().getOrThrow() }.toLong())
    }

    @Test
    fun referralCodeCopiedSharedAndFriendsCodeAppliedOnce() {
        val engagement = AppContainer.engagementRepository
        // The first user's code becomes the friend's code. The second newUser leaves the session
        // on the user whose code is shown in the app.
        val friendCode = runBlocking { Remote.newUser(); engagement.getOrCreateMyReferralCode().getOrThrow() }
        val myCode = runBlocking { Remote.newUser(); engagement.getOrCreateMyReferralCode().getOrThrow() }
        launchHome()
        open("صفحة الإحالات")
        await("الإحالات والمكافآت")
        await(myCode)
        // Tapping the code copies it, which the clipboard check confirms.
        open(myCode)
        assertEquals(myCode, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        open("إرسال كود الدعوة للصديق")
        // Sharing starts a chooser that wraps the send intent. The text to share is read from the
        // wrapped intent.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.contains("?ref=$myCode"))
        // Clears before typing because the field keeps the previous attempt's text. The scroll
        // brings the field into view first.
        fun apply(code: String, expected: String) {
            compose.onNode(hasSetTextAction()).performScrollTo().performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput(code)
            open("تفعيل الكود", substring = false)
            await(expected)
        }
        apply(myCode, "لا يمكنك استخدام كود الإحالة الخاص بك")
        apply("NOSUCHCODE", "الكود غير صالح أو منتهي الصلاحية")
        apply(friendCode, "تم تطبيق كود الإحالة بنجاح!")
        // The order matters: the same friend's code is refused on its second use.
        apply(friendCode, "تم استخدام كود إحالة على حسابك مسبقاً")
    }

    @Test
    fun supportChannelsOpenLinksAndMissingAppHasMessage() {
        runBlocking { Remote.newUser() }
        launchHome()
        open("الدعم والمساعدة")
        open("Telegram: @ExampleSupport")
        // The first channel starts a view intent carrying the support link.
        assertEquals("https://t.me/ExampleSupport", shadowOf(app).nextStartedActivity.dataString)
        // From here on Robolectric refuses to start activities that nothing resolves, so the next
        // link fails and the app shows its toast.
        shadowOf(app).checkActivities(true)
        open("WhatsApp: +15550100000")
        // Lets the toast post before the latest toast text is read.
        compose.waitForIdle()
        assertEquals(tr("تعذر فتح الرابط. تأكد من تثبيت التطبيق."), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Sends one notice as the admin, then signs in as its new recipient.
     */
    private fun unreadNotice(title: String) = runBlocking {
        val user = Remote.newUser()
        Remote.asAdmin()
        Remote.admin.sendAdminNotification(listOf(user.id), title, "body of $title").getOrThrow()
        Remote.signIn(user)
    }

    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!

    /** Posted notifications whose title or text holds [text]; a re-post under the same id replaces one. */
    private fun posted(text: String) = shadowOf(notifications).allNotifications.count { n ->
        listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).any { n.extras.getCharSequence(it)?.contains(text) == true }
    }

    @Test
    fun alertPollingPostsUnreadNotificationOnceOnlyWhenPreferenceOn() {
        // Granted up front because posting notifications needs this permission on newer API
        // levels.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val title = "Alert " + Remote.uuid().take(6)
        unreadNotice(title)
        launchHome()
        // The launch check resumes on the main looper, which runs only while the test idles it.
        compose.waitUntil(15_000) { compose.waitForIdle(); posted(title) == 1 }
        // Clears posted notifications so any repost by the next check would be counted.
        notifications.cancelAll()
        runBlocking { AppAlertMonitor.checkAndNotify(app) }
        // A second check posts nothing for a notice it has already reported.
        assertEquals(0, posted(title))
        val quiet = "Quiet " + Remote.uuid().take(6)
        unreadNotice(quiet)
        runBlocking {
            AppContainer.appPreferences.setOrderNotifications(false)
            AppContainer.appPreferences.setExpiryNotifications(false)
            // Both order and expiry alerts are off during the check. The finally block turns them
            // back on even if the check throws.
            try { AppAlertMonitor.checkAndNotify(app) } finally {
                AppContainer.appPreferences.setOrderNotifications(true)
                AppContainer.appPreferences.setExpiryNotifications(true)
            }
        }
        assertEquals(0, posted(quiet))
    }

    @Test
    fun alertPollingPostsNewSmsCodeOnceOnlyWhenPreferenceOn() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val numbers = AppContainer.virtualNumberRepository
        // Buys the first country and service in the catalog, with a fresh uuid each call.
        fun buy() = runBlocking {
            val catalog = numbers.catalog().getOrThrow()
            numbers.purchase(catalog.countries.first().countryCode, catalog.services.first().code, "auto", Remote.uuid()).getOrThrow()
        }
        // The credit covers both purchases made below.
        runBlocking { Remote.credit(Remote.newUser(), 10.0) }
        val first = buy()
        // Delivers an SMS to the first activation. Its notification is found by the phone number.
        Remote.backend.deliverSms(first.activationId, "71234", "Your code 71234")
        launchHome()
        compose.waitUntil(15_000) { compose.waitForIdle(); posted(first.phone) == 1 }
        notifications.cancelAll()
        runBlocking { AppAlertMonitor.checkAndNotify(app) }
        assertEquals(0, posted(first.phone))
        // With activation alerts off, the second number's SMS must not produce a notification.
        val second = runBlocking {
            AppContainer.appPreferences.setActivationNotifications(false)
            val order = buy()
            Remote.backend.deliverSms(order.activationId, "80000", "Your code 80000")
            try { AppAlertMonitor.checkAndNotify(app) } finally { AppContainer.appPreferences.setActivationNotifications(true) }
            order
        }
        assertEquals(0, posted(second.phone))
    }

    @Test
    fun pushTokenReachesBackendAfterSignIn() {
        runBlocking { Remote.newUser() }
        launchHome()
        val token = PushTokenService.currentToken(app)
        // Reads the token list under the backend lock and waits until the app has registered this
        // device's token.
        compose.waitUntil(15_000) { synchronized(Remote.backend.lock) { Remote.backend.deviceTokens.any { it["token"] == token } } }
    }

    @Test
    fun updateDialogOnlyForNewerVersionAndOpensDownload() {
        runBlocking { Remote.newUser() }
        val backend = Remote.backend
        // The count taken before launch lets the wait below detect this launch's version check.
        val checks = backend.versionChecks
        val sameVersion = launchHome()
        compose.waitUntil(15_000) { backend.versionChecks > checks }
        // After the check returns, the sleep and idle give a dialog time to appear before its
        // absence is asserted.
        Thread.sleep(500)
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText(tr("تحديث جديد متوفر"), substring = true).fetchSemanticsNodes().isEmpty())
        // Closed so the second launch shows the prompt for the newer version.
        sameVersion.close()
        try {
            backend.versionJson = """{"latestVersionCode":2,"latestVersionName":"2.0","forceUpdate":false,"downloadUrl":"https://app-download.example/n2.apk","notesAr":"Better things"}"""
            launchHome()
            await("Better things")
            // A non-forced update keeps the later button.
            await("لاحقاً")
            node("تحديث الآن").performClick()
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://app-download.example/n2.apk", view.dataString)
        } finally {
            backend.versionJson = """{"latestVersionCode":1,"latestVersionName":"1.0","forceUpdate":false,"downloadUrl":"","notesAr":""}"""
        }
    }

    @Test
    fun forcedUpdateHidesLater() {
        runBlocking { Remote.newUser() }
        val backend = Remote.backend
        try {
            backend.versionJson = """{"latestVersionCode":3,"latestVersionName":"3.0","forceUpdate":true,"downloadUrl":"https://app-download.example/n.apk","notesAr":"Must update"}"""
            launchHome()
            await("Must update")
            // A forced update leaves no later button.
            assertTrue(compose.onAllNodesWithText(tr("لاحقاً")).fetchSemanticsNodes().isEmpty())
        } finally {
            backend.versionJson = """{"latestVersionCode":1,"latestVersionName":"1.0","forceUpdate":false,"downloadUrl":"","notesAr":""}"""
        }
    }

    @Test
    fun uncaughtExceptionWritesLogAndOpensCrashScreenWithCopy() {
        // Calls the handler the app installed, directly on this thread, instead of throwing. That
        // avoids killing the test.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom-crash"))
        assertTrue(File(app.getExternalFilesDir(null), "crash_log.txt").readText().contains("boom-crash"))
        // The handler starts CrashActivity. That intent is then used to build it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        // Flattens the view tree depth first, each parent followed by its descendants.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // Buttons are excluded because Button extends TextView, so only the message text counts.
        assertTrue(views(root).any { it is TextView && it !is Button && it.text.contains("boom-crash") })
        // The first button copies the report. The clipboard check shows it holds the exception
        // message.
        views(root).first { it is Button }.performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains("boom-crash"))
    }
}
