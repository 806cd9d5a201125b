package com.valmevex.numberone.core.error

/**
 * Each subtype fixes its category at construction, so callers can handle errors by category
 * without matching every case.
 */
sealed class AppError(val category: Category) {
    enum class Category {
        NETWORK, AUTH, SESSION, RATE_LIMIT, BUSINESS, VALIDATION, SERVER, UNKNOWN
    }

    object Network : AppError(Category.NETWORK)

    object DuplicateRequest : AppError(Category.BUSINESS)

    object PendingReview : AppError(Category.BUSINESS)

    object TooManyPendingOrders : AppError(Category.BUSINESS)

    object PendingOrderExists : AppError(Category.BUSINESS)

    object NoStock : AppError(Category.BUSINESS)

    object ReceiptMissing : AppError(Category.BUSINESS)

    object InsufficientBalance : AppError(Category.BUSINESS)

    object OrderExpired : AppError(Category.BUSINESS)

    object ServiceUnavailable : AppError(Category.BUSINESS)

    object PaymentUnavailable : AppError(Category.BUSINESS)

    object NotFound : AppError(Category.BUSINESS)

    object ServerResponse : AppError(Category.SERVER)

    /**
     * These two unavailability errors count as SERVER, unlike ServiceUnavailable and
     * PaymentUnavailable, which are BUSINESS.
     */
    object ProviderUnavailable : AppError(Category.SERVER)

    object WalletMissing : AppError(Category.SERVER)

    object ServiceInUse : AppError(Category.BUSINESS)

    object SessionExpired : AppError(Category.SESSION)

    object RateLimited : AppError(Category.RATE_LIMIT)

    object InvalidCredentials : AppError(Category.AUTH)

    object EmailAlreadyRegistered : AppError(Category.AUTH)

    object EmailNotConfirmed : AppError(Category.AUTH)

    object WeakPassword : AppError(Category.AUTH)

    /**
     * The only subtype carrying data; equality compares text, while the objects compare by
     * identity.
     */
    data class Localized(val text: String) : AppError(Category.VALIDATION)

    object Unknown : AppError(Category.UNKNOWN)
}
