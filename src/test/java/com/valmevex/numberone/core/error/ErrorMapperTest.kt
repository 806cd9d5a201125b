/*
 * Checks how ErrorMapper.classify turns a throwable into an AppError and how toUserMessage renders
 * that error in the current AppStrings language. The tests expect this order: a null throwable,
 * then typed AppException and UserFacingException, then transport and parse exception types, and
 * only then keywords in the message. AppStrings.language is global state that these tests change,
 * so the After hook sets it back to Arabic.
 */
package com.valmevex.numberone.core.error

import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.core.localization.AppStrings
import java.io.IOException
import kotlinx.serialization.SerializationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorMapperTest {

    @After
    fun resetLanguage() {
        AppStrings.language = AppLanguage.ARABIC
    }

    @Test
    fun typedAndTransportErrorsComeBeforeKeywords() {
        assertEquals(AppError.Unknown, ErrorMapper.classify(null))
        assertEquals(AppError.NoStock, ErrorMapper.classify(AppException(AppError.NoStock)))
        // The text of a UserFacingException is kept unchanged as Localized.
        assertEquals(AppError.Localized("نص"), ErrorMapper.classify(UserFacingException("نص")))
        // The keyword would say "insufficient", but the exception type wins.
        assertEquals(AppError.Network, ErrorMapper.classify(IOException("insufficient funds")))
        assertEquals(AppError.ServerResponse, ErrorMapper.classify(SerializationException("bad json")))
        // This Arabic message matches no keyword but is kept as its own text, while the English
        // message with no keyword at the end of the next test becomes Unknown.
        assertEquals(AppError.Localized("الرصيد غير كاف"), ErrorMapper.classify(RuntimeException("الرصيد غير كاف")))
    }

    @Test
    fun serverMessagesMapToTheirErrors() {
        // The last case contains "service in use" yet maps to Unknown, not ServiceInUse.
        val cases = mapOf(
            "Insufficient balance" to AppError.InsufficientBalance,
            "Service is out of stock" to AppError.NoStock,
            "request id already used with different details" to AppError.DuplicateRequest,
            "You have a pending payment order" to AppError.PendingOrderExists,
            "too many orders pending" to AppError.TooManyPendingOrders,
            "Too many requests" to AppError.RateLimited,
            "activation not found" to AppError.NotFound,
            "Invalid login credentials" to AppError.InvalidCredentials,
            "User already registered" to AppError.EmailAlreadyRegistered,
            "JWT expired" to AppError.SessionExpired,
            "fivesim failed (404)" to AppError.ProviderUnavailable,
            "cannot delete: service in use" to AppError.Unknown,
        )
        cases.forEach { (message, expected) ->
            assertEquals(message, expected, ErrorMapper.classify(RuntimeException(message)))
        }
        // SessionExpired carries the SESSION category.
        assertEquals(AppError.Category.SESSION, ErrorMapper.classify(RuntimeException("JWT expired")).category)
    }

    @Test
    fun userMessageFollowsTheAppLanguage() {
        val error = RuntimeException("Invalid login credentials")
        AppStrings.language = AppLanguage.ARABIC
        // Only the language changes between these two calls, and the same throwable yields
        // different text.
        assertEquals("البريد الإلكتروني أو كلمة المرور غير صحيحة", ErrorMapper.toUserMessage(error))
        AppStrings.language = AppLanguage.ENGLISH
        assertEquals("Incorrect email or password.", ErrorMapper.toUserMessage(error))
        // Text the server already wrote in Arabic is shown as it is, whatever the language.
        assertEquals("الخدمة متوقفة", ErrorMapper.toUserMessage(RuntimeException("الخدمة متوقفة")))
    }
}
