package com.valmevex.numberone.core.error

import com.valmevex.numberone.core.localization.ENGLISH_TEXT
import java.io.IOException

import kotlinx.serialization.SerializationException

/**
 * Classifies any [Throwable] into an [AppError] by its type and by keywords in its
 * message, so a raw exception never reaches the caller.
 */
object ErrorMapper {

    /**
     * Order matters: typed errors come first, then exception types, then Arabic text or its
     * English text, then keywords. So an IOException whose message contains Arabic still maps to
     * Network.
     */
    fun classify(error: Throwable?): AppError {
        if (error == null) return AppError.Unknown
        if (error is AppException) return error.error
        // A null message becomes Localized with empty text.
        if (error is UserFacingException) return AppError.Localized(error.message.orEmpty())

        val message = error.message.orEmpty()
        val lower = message.lowercase()

        when (error) {
            is SerializationException -> return AppError.ServerResponse
            is IOException -> return AppError.Network
        }

        // Arabic text, or the English text tr() gives for it, is already localized: pass it
        // through verbatim.
        if (containsArabic(message) || message in ENGLISH_TEXT.values) return AppError.Localized(message)

        // First match wins. "Too many orders" sits above the generic "too many" rate-limit check,
        // so "too many orders pending" gives TooManyPendingOrders. "Session" is checked near the
        // end so more specific wording is classified first. "failed (4" catches a status such as
        // "failed (404)".
        return when {
            "no stock" in lower || "out of stock" in lower -> AppError.NoStock
            "insufficient" in lower -> AppError.InsufficientBalance
            "payment not confirmed" in lower ||
                "reconcil" in lower ||
                "persistence is pending" in lower ||
                "retained" in lower -> AppError.PendingReview
            "already used with different" in lower -> AppError.DuplicateRequest
            "still pending" in lower -> AppError.PendingOrderExists
            "pending payment order" in lower -> AppError.PendingOrderExists
            "too many orders" in lower -> AppError.TooManyPendingOrders
            "cannot accept payment" in lower -> AppError.OrderExpired
            "activation not found" in lower -> AppError.NotFound
            "wallet not found" in lower -> AppError.WalletMissing
            "service not found" in lower || "price is unavailable" in lower ->
                AppError.ServiceUnavailable
            "receipt file not found" in lower -> AppError.ReceiptMissing
            "payment is not configured" in lower -> AppError.PaymentUnavailable
            "failed (4" in lower -> AppError.ProviderUnavailable
            "invalid login" in lower || "invalid_credentials" in lower -> AppError.InvalidCredentials
            "email not confirmed" in lower -> AppError.EmailNotConfirmed
            "already registered" in lower || "already exists" in lower ||
                "user_already_exists" in lower -> AppError.EmailAlreadyRegistered
            ("weak" in lower && "password" in lower) || "password should" in lower ->
                AppError.WeakPassword
            "rate limit" in lower || "too many" in lower ||
                "over_request_rate_limit" in lower -> AppError.RateLimited
            "jwt" in lower || "not authenticated" in lower || "refresh_token" in lower ||
                "session" in lower || "authentication required" in lower -> AppError.SessionExpired
            else -> AppError.Unknown
        }
    }

    fun toUserMessage(error: Throwable?): String =
        classify(error).message(AppLocale.isArabic)

    /**
     * Any single character in the block U+0600 to U+06FF counts. Arabic characters outside that
     * range do not.
     */
    private fun containsArabic(text: String): Boolean =
        text.any { it.code in 0x0600..0x06FF }
}
