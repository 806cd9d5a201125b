package com.valmevex.numberone.jobs

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.data.Remote
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import com.valmevex.numberone.TestBackend
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J22 from MainActivity: a subscription fetched by its id. */
@RunWith(RobolectricTestRunner::class)
class NumbersJobsTest {
    companion object {
        // Before the application class starts: the app's client must be made against the stand-in.
        @JvmStatic @BeforeClass fun backend() { TestBackend.ensure() }
    }

    @get:Rule val compose = createEmptyComposeRule()

    private class Sub(val id: String, val code: String, val phone: String)

    /** A signed-in user with one subscription (assigned by the admin) holding one SMS. */
    private fun userWithSubscription(): Sub = runBlocking {
        val user = Remote.newUser()
        val service = Remote.addService(user, 5.0)
        val code = "CODE" + Remote.uuid().take(8).uppercase()
        val phone = "+1555" + (1000000..9999999).random()
        Remote.asAdmin()
        Remote.admin.assignSubscription(user.id, service, phone, code, LocalDate.now().plusDays(30).toString()).getOrThrow()
        val id = Remote.admin.listSubscriptions().getOrThrow().first { it.phoneNumber == phone }.id
        Remote.admin.sendSubscriptionSms(id, "WhatsApp", "Your code is 482913").getOrThrow()
        Remote.signIn(user)
        Sub(id, code, phone)
    }

    private fun launchHome() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("numberone_onboarding", Context.MODE_PRIVATE)
            .edit().putBoolean("seen", true).commit()
        ActivityScenario.launch(MainActivity::class.java)
        await("اختصارات")
    }

    /** Texts are given as the code's Arabic keys; tr() is applied while waiting (the language loads late). */
    private fun await(text: String, substring: Boolean = true) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(tr(text), substring).fetchSemanticsNodes().isNotEmpty() }

    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(tr(text), substring = true)).onFirst()

    private fun open(text: String) = node(text).performScrollTo().performClick()

    @Test
    fun subscriptionByIdComesToTopAndUnknownIdHasItsMessage() {
        val sub = userWithSubscription()
        launchHome()
        open("اشتراكاتي")
        await("عرض تفاصيل الاشتراك")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(Remote.uuid())
        open("عرض تفاصيل الاشتراك")
        await("لم يتم العثور على اشتراك بهذا المعرّف")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextClearance()
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(sub.id)
        open("عرض تفاصيل الاشتراك")
        await("تم تحديث بيانات الاشتراك بنجاح")
        await(sub.phone)
    }
}
