/*
 * Drives the app's repositories against the shared backend through Remote and checks that each
 * server refusal is classified by ErrorMapper as the expected AppError. Each test creates a fresh
 * user, so its balance and orders start empty. Remote's helpers sign in as the admin and then sign
 * the user back in, so later calls run as that user.
 */
package com.valmevex.numberone.data

import android.app.Application
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.data.remote.SupabaseClientProvider
import io.github.jan.supabase.auth.auth
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The server refusals the jobs rest on, as ErrorMapper classifies them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteErrorPathsTest {
    private val wallet = Remote.wallet

    @Test
    fun wrongPasswordIsInvalidCredentials() = runBlocking {
        val user = Remote.newUser()
        val error = Remote.users.signIn(user.email, "wrong-pass-123").exceptionOrNull()
        assertEquals(AppError.InvalidCredentials, ErrorMapper.classify(error))
    }

    @Test
    fun purchaseBeyondTheBalanceIsInsufficientBalanceAndChargesNothing() = runBlocking {
        val user = Remote.newUser()
        Remote.credit(user, 2.0)
        val serviceId = Remote.addService(user, 5.0)
        // The price of 5.0 is above the balance of 2.0.
        val error = wallet.purchaseServiceWithWallet(serviceId, Remote.uuid()).exceptionOrNull()
        assertEquals(AppError.InsufficientBalance, ErrorMapper.classify(error))
        // The refused purchase leaves the balance and the order list untouched.
        assertEquals(2.0, wallet.getWallet().getOrThrow().balance, 1e-9)
        assertTrue(wallet.getMyOrders().getOrThrow().isEmpty())
    }

    @Test
    fun requestIdReusedWithOtherDetailsIsDuplicateRequest() = runBlocking {
        val user = Remote.newUser()
        Remote.credit(user, 10.0)
        val first = Remote.addService(user, 3.0)
        val other = Remote.addService(user, 3.0)
        val requestId = Remote.uuid()
        val order = wallet.purchaseServiceWithWallet(first, requestId).getOrThrow()
        // A retry with the same details gets the same order and is charged once.
        assertEquals(order, wallet.purchaseServiceWithWallet(first, requestId).getOrThrow())
        val error = wallet.purchaseServiceWithWallet(other, requestId).exceptionOrNull()
        assertEquals(AppError.DuplicateRequest, ErrorMapper.classify(error))
        // 10 credited minus one charge of 3 leaves 7, so the retry was not charged again and the
        // refused call took nothing.
        assertEquals(7.0, wallet.getWallet().getOrThrow().balance, 1e-9)
    }

    @Test
    fun expiredTokenIsSessionExpired() = runBlocking {
        val user = Remote.newUser()
        val auth = SupabaseClientProvider.client.auth
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // The header, a payload whose exp of 1 is one second after the Unix epoch, and a
        // placeholder signature are each base64url-encoded without padding and joined with dots,
        // as in a JWT.
        val expired = listOf("""{"alg":"HS256","typ":"JWT"}""", """{"sub":"${user.id}","email":"${user.email}","exp":1}""", "signature")
            .joinToString(".") { encoder.encodeToString(it.toByteArray()) }
        // Only the access token of the signed-in session is replaced, so the next request carries
        // the expired token.
        auth.importSession(auth.currentSessionOrNull()!!.copy(accessToken = expired), false)
        assertEquals(AppError.SessionExpired, ErrorMapper.classify(wallet.getWallet().exceptionOrNull()))
    }
}
