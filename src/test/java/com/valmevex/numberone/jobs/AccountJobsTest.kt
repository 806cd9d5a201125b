package com.valmevex.numberone.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.core.legal.LegalDocuments
import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.core.localization.AppStrings
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.data.Remote
import com.valmevex.numberone.data.remote.SupabaseClientProvider
import com.valmevex.numberone.di.AppContainer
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
class AccountJobsTest {
    companion object {
        // Before the application class starts: the app's client must be made against the stand-in.
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = runBlocking {
        Remote.backend
        Remote.users.signOut()
        AppContainer.appPreferences.setLanguage(AppLanguage.ARABIC)
        AppStrings.language = AppLanguage.ARABIC
        onboarding().edit().putBoolean("seen", true).commit()
        Unit
    }

    private fun onboarding() = context.getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE)
    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    private fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    private fun gone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun click(text: String) = waitFor(text).also { n -> runCatching { n.performScrollTo() } }.performClick()
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index].performScrollTo()

    private fun signInThroughForm(email: String, password: String) {
        waitFor(tr("أهلاً بعودتك"))
        field(0).performTextInput(email)
        field(1).performTextInput(password)
        click(tr("تسجيل الدخول"))
    }

    @Test
    fun firstLaunchShowsTheWalkthroughOnceThenSignIn() {
        onboarding().edit().clear().commit()
        launch().use {
            waitFor(tr("أرقام فورية بلمسة واحدة"))
            click(tr("التالي"))
            waitFor(tr("أرقام خاصة دائمة (VIP)"))
            click(tr("التالي"))
            waitFor(tr("شحن سريع وآمن 100%"))
            click(tr("ابدأ الآن"))
            waitFor(tr("أهلاً بعودتك"))
        }
        assertTrue(onboarding().getBoolean("seen", false))
        launch().use {
            waitFor(tr("أهلاً بعودتك"))
            assertTrue(compose.onAllNodesWithText(tr("تخطي")).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun termsAndPrivacyOpenFromTheLoginFooter() {
        launch().use {
            click(tr("الشروط"))
            waitFor(LegalDocuments.terms(AppLanguage.ARABIC).title)
            click(tr("إغلاق"))
            click(tr("سياسة الخصوصية"))
            waitFor(LegalDocuments.privacy(AppLanguage.ARABIC).title)
        }
    }

    @Test
    fun signUpReturnsToSignInAndADuplicateOffersSignIn() {
        val email = "new-${Remote.uuid().take(8)}@test.local"
        launch().use {
            click(tr("إنشاء حساب جديد"))
            waitFor(tr("أنشئ حسابك"))
            field(0).performTextInput(email)
            field(1).performTextInput(Remote.PASSWORD)
            field(2).performTextInput(Remote.PASSWORD)
            click(tr("إنشاء الحساب"))
            waitFor(tr("تم إنشاء حسابك بنجاح"), substring = true)
            waitFor(tr("أهلاً بعودتك"))
            click(tr("إنشاء حساب جديد"))
            field(1).performTextInput(Remote.PASSWORD)
            field(2).performTextInput(Remote.PASSWORD)
            click(tr("إنشاء الحساب"))
            waitFor(tr("هذا البريد الإلكتروني مسجل مسبقاً"), substring = true)
            click(tr("لدي حساب بهذا البريد — تسجيل الدخول"))
            waitFor(tr("أهلاً بعودتك"))
        }
    }

    @Test
    fun signUpChecksEmailPasswordLengthAndConfirmation() {
        launch().use {
            click(tr("إنشاء حساب جديد"))
            field(0).performTextInput("not-an-email")
            click(tr("إنشاء الحساب"))
            waitFor(tr("أدخل بريداً إلكترونياً صحيحاً"))
            field(0).performTextInput("@test.local")
            field(1).performTextInput("short")
            click(tr("إنشاء الحساب"))
            waitFor(tr("كلمة المرور يجب ألا تقل عن 8 أحرف"))
            field(1).performTextInput("-enough")
            field(2).performTextInput("other-password")
            click(tr("إنشاء الحساب"))
            compose.waitUntil(5_000) { compose.onAllNodesWithText(tr("كلمتا المرور غير متطابقتين")).fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun forgotPasswordSendsTheUserToSupport() {
        launch().use {
            waitFor(tr("أهلاً بعودتك"))
            field(0).performTextInput("me@test.local")
            click(tr("نسيت كلمة المرور؟"))
            waitFor(tr("استعادة الحساب تتم عبر فريق الدعم"), substring = true)
            click(tr("تواصل عبر واتساب"))
            val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.dataString!!.startsWith("https://wa.me/"))
        }
    }

}
