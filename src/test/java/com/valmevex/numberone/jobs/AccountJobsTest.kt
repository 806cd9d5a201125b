/*
 * Drives MainActivity end to end under Robolectric through the account flows: walkthrough, legal
 * pages, sign-up, sign-in, saved sessions, settings, session expiry, biometrics and home
 * navigation, all against the test backend reached through Remote. setUp signs out, drains the
 * main looper, acknowledges pending session events, forces Arabic and marks the walkthrough as
 * seen, so a launch lands on the sign-in screen unless a test seeds a session or clears that flag.
 * Tests open the activity with launch(), which waits until the stored language is applied, and
 * then find nodes by passing Arabic keys through tr(). State is shared across tests through
 * Remote.backend (read under its lock), the AppContainer singletons and shared preferences, which
 * is why setUp resets them.
 */
package com.valmevex.numberone.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import com.valmevex.numberone.stubs.push.PushTokenService
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.valmevex.numberone.data.repository.VirtualNumberRepositoryImpl
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.testing.click
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.legal.LegalDocuments
import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.core.localization.AppStrings
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.data.remote.SupabaseClientProvider
import com.valmevex.numberone.core.session.SessionEvents
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.UserProfile
import com.valmevex.numberone.domain.repository.UserRepository
import com.valmevex.numberone.presentation.viewmodel.LoginViewModel
import com.valmevex.numberone.testing.FakeAndroidKeyStore
import io.github.jan.supabase.auth.auth
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Issue 8: the account jobs (J1-J10, J26) run from MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class AccountJobsTest {
    companion object {
        // Before the application class starts: the app's client must be made against the stand-in.
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    /**
     * The empty rule attaches to whatever activity ActivityScenario launches; running effects on
     * Dispatchers.Main queues them on the main looper, so the UI needs idling before effects such
     * as the language load take hold.
     */
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = runBlocking {
        // The value is discarded; the line only touches Remote.backend before the sign-out call
        // below goes through it.
        Remote.backend
        // Ends any session a previous test left; Remote.newUser signs the new account in, so only
        // tests that seed a user after this start on home.
        Remote.users.signOut()
        // The last test's graph remembered its view models, never cleared: a load it left in flight
        // meets the ended session here, and the expiry it reports is cleared before this test starts.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        SessionEvents.acknowledge()
        // Every lookup passes an Arabic key through tr(), and the settings test switches the app
        // to English, which would otherwise persist into the next test.
        AppContainer.appPreferences.setLanguage(AppLanguage.ARABIC)
        // commit() writes synchronously, so the flag is on disk before the activity starts and
        // reads it; true skips the walkthrough.
        onboarding().edit().putBoolean("seen", true).commit()
        // commit() returns a Boolean, and JUnit 4 requires @Before methods to return void, so the
        // lambda must end in Unit.
        Unit
    }

    /**
     * The preferences file and key shared by setUp, launch checks and the walkthrough test.
     */
    private fun onboarding() = context.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE)

    /** Effects run on the main looper (as on a device), so the stored language arrives after the first frame. */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also {
        val stored = runBlocking { AppContainer.appPreferences.appLanguage.first() }
        // waitForIdle inside the condition keeps pumping the UI while polling; the launch is only
        // ready once AppStrings.language matches what the store holds, for example ENGLISH on the
        // relaunch after the settings test switches language.
        compose.waitUntil(15_000) { compose.waitForIdle(); AppStrings.language == stored }
    }

    /** Texts are the code's Arabic keys; tr() is applied while waiting. */
    private fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // tr() runs inside the condition, so it uses whichever language is current at that moment;
        // substring matching lets a key match a longer message that contains it.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text), substring).fetchSemanticsNodes().isNotEmpty() }
        // Returns the first match, which matters where the same text appears more than once.
        return compose.onAllNodesWithText(tr(text), substring)[0]
    }

    /**
     * Used after tapping a home entry: home is known to be left once its greeting is no longer on
     * screen.
     */
    private fun gone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * performScrollTo throws for a node outside any scrollable container, so a failed scroll is
     * ignored and the tap still happens.
     */
    private fun click(text: String) = waitFor(text).also { n -> runCatching { n.performScrollTo() } }.click()
    /**
     * Indexes count editable nodes in composition order: on the sign-in and sign-up forms 0 is the
     * email, 1 the password and 2 the confirmation.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index].performScrollTo()

    private fun signInThroughForm(email: String, password: String) {
        // Waits for the sign-in greeting so the form's fields exist before typing.
        waitFor("أهلاً بعودتك")
        field(0).performTextInput(email)
        field(1).performTextInput(password)
        click("تسجيل الدخول")
    }

    @Test
    fun firstLaunchShowsTheWalkthroughOnceThenSignIn() {
        // Removing the flag makes the next launch show the walkthrough.
        onboarding().edit().clear().commit()
        launch().use {
            waitFor("أرقام فورية بلمسة واحدة")
            click("التالي")
            waitFor("أرقام خاصة دائمة (VIP)")
            click("التالي")
            waitFor("شحن سريع وآمن 100%")
            click("ابدأ الآن")
            waitFor("أهلاً بعودتك")
        }
        // Finishing the walkthrough must have stored the flag, so the second launch goes straight
        // to sign-in.
        assertTrue(onboarding().getBoolean("seen", false))
        launch().use {
            waitFor("أهلاً بعودتك")
            // The walkthrough's skip button is absent, which shows the walkthrough was not offered
            // again.
            assertTrue(compose.onAllNodesWithText(tr("تخطي")).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun termsAndPrivacyOpenFromTheLoginFooter() {
        launch().use {
            click("الشروط")
            // Expected titles come from LegalDocuments, so the check follows the document text
            // rather than a copy of it.
            waitFor(LegalDocuments.terms(AppLanguage.ARABIC).title)
            click("إغلاق")
            click("سياسة الخصوصية")
            waitFor(LegalDocuments.privacy(AppLanguage.ARABIC).title)
        }
    }

    @Test
    fun signUpReturnsToSignInAndADuplicateOffersSignIn() {
        // Eight characters of a fresh UUID keep the address unique, so the first sign-up does not
        // meet an account that another run left in the shared backend.
        val email = "new-${Remote.uuid().take(8)}@test.local"
        launch().use {
            click("إنشاء حساب جديد")
            waitFor("أنشئ حسابك")
            field(0).performTextInput(email)
            field(1).performTextInput(Remote.PASSWORD)
            field(2).performTextInput(Remote.PASSWORD)
            click("إنشاء الحساب")
            waitFor("تم إنشاء حسابك بنجاح", substring = true)
            waitFor("أهلاً بعودتك")
            click("إنشاء حساب جديد")
            // The email field is not typed again: the duplicate case relies on the form still
            // holding the address from the first sign-up.
            field(1).performTextInput(Remote.PASSWORD)
            field(2).performTextInput(Remote.PASSWORD)
            click("إنشاء الحساب")
            waitFor("هذا البريد الإلكتروني مسجل مسبقاً", substring = true)
            // The duplicate-email message offers a way back to sign-in, which must lead to the
            // sign-in greeting.
            click("لدي حساب بهذا البريد — تسجيل الدخول")
            waitFor("أهلاً بعودتك")
        }
    }

    @Test
    fun signUpChecksEmailPasswordLengthAndConfirmation() {
        launch().use {
            click("إنشاء حساب جديد")
            field(0).performTextInput("not-an-email")
            click("إنشاء الحساب")
            waitFor("أدخل بريداً إلكترونياً صحيحاً")
            field(0).performTextInput("@test.local")
            field(1).performTextInput("short")
            click("إنشاء الحساب")
            waitFor("كلمة المرور يجب ألا تقل عن 8 أحرف")
            // Appending gives short-enough, twelve characters, past the eight-character minimum,
            // so only the confirmation can fail next.
            field(1).performTextInput("-enough")
            field(2).performTextInput("other-password")
            click("إنشاء الحساب")
            // The test expects the mismatch message on two nodes at once once the confirmation
            // differs.
            compose.waitUntil(5_000) { compose.onAllNodesWithText(tr("كلمتا المرور غير متطابقتين")).fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun forgotPasswordSendsTheUserToSupport() {
        launch().use {
            waitFor("أهلاً بعودتك")
            // An email is typed first so the forgot-password step has an address in the form.
            field(0).performTextInput("me@test.local")
            click("نسيت كلمة المرور؟")
            waitFor("استعادة الحساب تتم عبر فريق الدعم", substring = true)
            click("تواصل عبر واتساب")
            // nextStartedActivity takes the intent the app fired when the support button was
            // tapped.
            val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // Only the action and the link's prefix are checked, not the rest of the address.
            assertTrue(intent.dataString!!.startsWith("https://wa.me/"))
        }
    }

    @Test
    fun signInRefusesBlankAndWrongPasswordThenReachesHome() {
        // newUser signs the account in; signing out straight away keeps the account but makes the
        // launch start on the sign-in form.
        val account = runBlocking { Remote.newUser().also { Remote.users.signOut() } }
        launch().use {
            waitFor("أهلاً بعودتك")
            // Submitting from the password field's IME action with both fields empty must give the
            // blank-fields message rather than a backend call.
            field(1).performImeAction()
            waitFor("يرجى إدخال البريد الإلكتروني وكلمة المرور")
            signInThroughForm(account.email, "wrong-password")
            waitFor("البريد الإلكتروني أو كلمة المرور غير صحيحة")
            // The wrong password is still in the field, so it is cleared before the right one is
            // typed.
            field(1).performTextClearance()
            field(1).performTextInput(Remote.PASSWORD)
            click("تسجيل الدخول")
            // Robolectric's device has a fingerprint sensor: the enrolment offer comes first.
            waitFor("ليس الآن").performSemanticsAction(SemanticsActions.OnClick)
            waitFor("مرحباً بعودتك")
            waitFor(account.email)
            // After sign-in the device's push token is registered for this account.
            val token = PushTokenService.currentToken(context)
            compose.waitUntil(15_000) { compose.waitForIdle(); synchronized(Remote.backend.lock) { Remote.backend.deviceTokens.any { it["token"] == token && it["user_id"] == account.id } } }
        }
    }

    @Test
    fun aSavedSessionOpensHomeAndHomeSignsOut() {
        // The new account stays signed in, so the launch restores the saved session and opens home
        // directly.
        runBlocking { Remote.newUser() }
        launch().use {
            waitFor("مرحباً بعودتك")
            click("تسجيل الخروج")
            waitFor("أهلاً بعودتك")
        }
        // A fresh launch after signing out must not restore the session.
        launch().use { waitFor("أهلاً بعودتك") }
    }

    @Test
    fun settingsCopiesTheIdSetsThemeKeepsLanguageAndSignsOut() {
        val account = runBlocking { Remote.newUser() }
        launch().use {
            waitFor("مرحباً بعودتك")
            click("حسابي")
            // Tapping the shown account id copies it to the clipboard, which the next lines read
            // back.
            click(account.id)
            val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip
            assertEquals(account.id, clip?.getItemAt(0)?.text?.toString())
            click("فاتح")
            // The theme chip must become selected, not merely be tapped.
            compose.waitUntil(5_000) { compose.onAllNodes(hasText(tr("فاتح")) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
            click("English")
            // After switching to English, the literal Language must appear; this lookup does not
            // go through tr().
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Language").fetchSemanticsNodes().isNotEmpty() }
        }
        // The second launch waits for the stored language, now English, so the following lookups
        // translate the Arabic keys to English and show the choice was kept.
        launch().use {
            waitFor("مرحباً بعودتك")
            click("حسابي")
            click("تسجيل الخروج")
            waitFor("أهلاً بعودتك")
        }
    }

    @Test
    fun anExpiredSessionSignsOutToLogin() {
        runBlocking { Remote.newUser() }
        launch().use {
            waitFor("مرحباً بعودتك")
            // The backend ends the session (as when it expires) while the app still holds its token.
            val token = SupabaseClientProvider.client.auth.currentAccessTokenOrNull()
            // Calls the backend's auth logout directly over HTTP with the anon key and that token,
            // bypassing the app's client, which keeps its now-dead token.
            val logout = HttpRequest.newBuilder(URI.create(Remote.backend.url + "/auth/v1/logout"))
                .header("apikey", Remote.backend.anonKey).header("Authorization", "Bearer $token")
                .POST(HttpRequest.BodyPublishers.noBody()).build()
            HttpClient.newHttpClient().send(logout, HttpResponse.BodyHandlers.discarding())
            // Any call now meets the ended session; a background one may get there before this tap.
            runCatching { click("المحفظة") }
            waitFor("أهلاً بعودتك")
        }
    }

    @Test
    fun biometricSignInAfterEnrolment() {
        // Installed before the activity launches, so it is in place when enrolment stores
        // credentials.
        FakeAndroidKeyStore.install()
        // Makes the shadowed BiometricManager report that authentication is possible, so the app
        // offers fingerprint sign-in.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val account = runBlocking { Remote.newUser().also { Remote.users.signOut() } }
        launch().use {
            waitFor("أهلاً بعودتك")
            // Before any enrolment the fingerprint button only shows a hint to sign in with the
            // password once first.
            fingerprint()
            waitFor("سجّل الدخول بكلمة المرور مرة واحدة، ثم فعّل الدخول بالبصمة عند ظهور الخيار.")
            signInThroughForm(account.email, Remote.PASSWORD)
            // Accepts the enrolment offer that appears after the password sign-in; prompt() then
            // completes the system prompt.
            waitFor("تفعيل").performSemanticsAction(SemanticsActions.OnClick)
            prompt()
            click("تسجيل الخروج")
            waitFor("أهلاً بعودتك")
            // After signing out, the fingerprint button alone must sign the same account back in,
            // which the shown email confirms.
            fingerprint()
            prompt()
            waitFor(account.email)
        }
    }

    private fun fingerprint() =
        compose.onNodeWithContentDescription(tr("الدخول بالبصمة")).performSemanticsAction(SemanticsActions.OnClick)

    private fun prompt() {
        // Idling Compose, then the main looper for two simulated seconds, lets queued and delayed
        // work run so the prompt session exists before the shadow reports success.
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitFor("مرحباً بعودتك")
    }

    @Test
    fun onlyARejectedBiometricSignInDropsTheSavedCredentials() {
        // The fake repository reads this variable at each call, so the test changes the failure
        // between attempts.
        var failure: Exception = RuntimeException("Invalid login credentials")
        val repo = object : UserRepository {
            // Every sign-in fails, with whatever failure the test has set at that moment.
            override suspend fun signIn(email: String, password: String) = Result.failure<UserProfile>(failure)
            override suspend fun signUp(email: String, password: String) = Result.success(Unit)
            override suspend fun signOut() = Result.success(Unit)
            override suspend fun getCurrentUser() = Result.success<UserProfile?>(null)
            override suspend fun isAdmin() = Result.success(false)
        }
        // Counts calls to the callback that drops stored credentials.
        var cleared = 0
        // viewModelScope runs on Main.immediate: on this (main) thread each attempt completes in the call.
        val vm = LoginViewModel(repo, clearSavedCredentials = { cleared++ }, onSignedIn = {})
        // In a snapshot of its own: global state writes with no activity alive leave Compose's
        // apply-notification job pending into the next test, whose launch then never gets idle.
        val snapshot = Snapshot.takeMutableSnapshot()
        try { snapshot.enter {
        vm.onEmailChange("me@test.local")
        vm.onPasswordChange("typed-password")
        // A typed login failing with the rejection message must not drop saved credentials; only
        // the saved-credential path may.
        vm.login()
        assertEquals(0, cleared)
        // A network failure on the saved-credential path also leaves the credentials in place.
        failure = java.io.IOException("connection reset")
        vm.loginWithSavedCredentials("me@test.local", "saved-password")
        assertEquals(0, cleared)
        failure = RuntimeException("Invalid login credentials")
        // Only the rejection on the saved-credential path clears them, exactly once, and also
        // empties the password in the UI state.
        vm.loginWithSavedCredentials("me@test.local", "saved-password")
        assertEquals(1, cleared)
        assertEquals("", vm.uiState.password)
        } } finally { snapshot.dispose() }
    }

    @Test
    fun homeShowsBalanceLatestNumberAndReachesEveryRoute() {
        val (phone, balance) = runBlocking {
            // The account gets 12.5 and then buys the first country and service of the catalog, so
            // home has a latest number and a balance to show.
            Remote.credit(Remote.newUser(), 12.5)
            val numbers = VirtualNumberRepositoryImpl()
            val catalog = numbers.catalog().getOrThrow()
            val order = numbers.purchase(catalog.countries.first().countryCode, catalog.services.first().code, "auto", Remote.uuid()).getOrThrow()
            // The balance is read back from the wallet and formatted the way the home card formats
            // it.
            order.phone to formatAmount(Remote.wallet.getWallet().getOrThrow().balance)
        }
        launch().use {
            waitFor(phone, substring = true)
            waitFor("$balance USDT", substring = true)
            // Each label is one home entry; the loop checks that it leaves home and that back
            // returns to it.
            listOf("المحفظة", "سجل المشتريات", "الأرقام الافتراضية", "اشتراكاتي", "استخدام رمز الوصول", "صندوق الرسائل",
                "الإشعارات", "حسابي", "الدعم والمساعدة", "رقم خاص دائم (VIP)", "صفحة الإحالات").forEach { label ->
                click(label)
                gone("مرحباً بعودتك")
                // Back goes through the activity's dispatcher on its own thread, as the system
                // back button would.
                it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }
                waitFor("مرحباً بعودتك")
            }
            // A customer's home has no admin panel link.
            assertTrue(compose.onAllNodesWithText(tr("لوحة الإدارة")).fetchSemanticsNodes().isEmpty())
        }
        // Makes the signed-in account an admin, so the next launch shows the panel link and the
        // panel opens without the not-authorized message.
        runBlocking { Remote.asAdmin() }
        launch().use {
            click("لوحة الإدارة")
            gone("مرحباً بعودتك")
            assertTrue(compose.onAllNodesWithText(tr("غير مصرح لك")).fetchSemanticsNodes().isEmpty())
        }
    }
}
