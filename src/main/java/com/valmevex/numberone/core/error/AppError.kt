/*
 * Defines the app's fixed set of error values and turns each one into a user-facing sentence in
 * Arabic or English. Every case except Localized is a singleton object tagged with a Category, and
 * Localized carries ready-made text as VALIDATION. message() covers the sealed hierarchy with a
 * when expression that has no else branch, so a new case without a matching message branch will
 * not compile. pick then chooses between the two fixed strings.
 */
package com.valmevex.numberone.core.error

/**
 * category lets callers group errors without matching each case. Every Category value is used by
 * at least one case.
 */
sealed class AppError(val category: Category) {
    enum class Category {
        NETWORK, AUTH, SESSION, RATE_LIMIT, BUSINESS, VALIDATION, SERVER, UNKNOWN
    }

    /**
     * Objects are singletons, so message() can match them as constants without an is check.
     */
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

    /**
     * ServerResponse, ProviderUnavailable and WalletMissing are SERVER, not BUSINESS, so
     * category-based handling treats them as server-side even though their messages describe stock
     * or wallet problems.
     */
    object ServerResponse : AppError(Category.SERVER)

    object ProviderUnavailable : AppError(Category.SERVER)

    object WalletMissing : AppError(Category.SERVER)

    /**
     * ServiceInUse sits among the SERVER and SESSION cases here but is tagged BUSINESS.
     */
    object ServiceInUse : AppError(Category.BUSINESS)

    object SessionExpired : AppError(Category.SESSION)

    object RateLimited : AppError(Category.RATE_LIMIT)

    object InvalidCredentials : AppError(Category.AUTH)

    object EmailAlreadyRegistered : AppError(Category.AUTH)

    object EmailNotConfirmed : AppError(Category.AUTH)

    object WeakPassword : AppError(Category.AUTH)

    /**
     * Localized is the only case that holds data. Because it is a data class, two instances with
     * the same text are equal. message() returns that text unchanged whatever the language flag,
     * so the text must already be in the user's language.
     */
    data class Localized(val text: String) : AppError(Category.VALIDATION)

    object Unknown : AppError(Category.UNKNOWN)
}

/**
 * When arabic is true the Arabic sentence is returned, and when it is false the English one. For
 * example, RateLimited.message(false) gives "Too many attempts. Wait a moment and try again."
 */
fun AppError.message(arabic: Boolean): String = when (this) {
    is AppError.Localized -> text
    AppError.Network -> pick(
        arabic,
        ar = "تعذر الاتصال بالخادم. تحقق من الإنترنت وحاول مرة أخرى.",
        en = "Could not reach the server. Check your connection and try again.",
    )
    AppError.ServerResponse -> pick(arabic, ar = "تعذر معالجة استجابة الخادم", en = "Could not read the server response.")
    AppError.InvalidCredentials -> pick(arabic, ar = "البريد الإلكتروني أو كلمة المرور غير صحيحة", en = "Incorrect email or password.")
    AppError.EmailNotConfirmed -> pick(arabic, ar = "يرجى تأكيد البريد الإلكتروني أولاً", en = "Please confirm your email address first.")
    AppError.EmailAlreadyRegistered -> pick(arabic, ar = "هذا البريد الإلكتروني مسجل مسبقاً", en = "This email address is already registered.")
    AppError.WeakPassword -> pick(arabic, ar = "كلمة المرور ضعيفة. استخدم 8 أحرف على الأقل", en = "Password is too weak. Use at least 8 characters.")
    AppError.SessionExpired -> pick(arabic, ar = "انتهت الجلسة. يرجى تسجيل الدخول مجدداً", en = "Your session has expired. Please sign in again.")
    AppError.RateLimited -> pick(arabic, ar = "محاولات كثيرة. انتظر قليلاً ثم حاول مجدداً", en = "Too many attempts. Wait a moment and try again.")
    AppError.InsufficientBalance -> pick(
        arabic,
        ar = "رصيد محفظتك غير كافٍ لإتمام هذا الشراء. اشحن المحفظة ثم حاول مجدداً.",
        en = "Your wallet balance is not enough for this purchase. Top up your wallet and try again.",
    )
    AppError.NoStock -> pick(
        arabic,
        ar = "لا يوجد مخزون لهذا الاختيار حالياً. جرّب مشغلاً أو دولة أخرى.",
        en = "No stock available for this selection right now. Try another operator or country.",
    )
    AppError.PendingReview -> pick(
        arabic,
        ar = "عملية الشراء قيد المراجعة. لن يُخصم المبلغ مرتين، حاول لاحقاً أو تواصل مع الدعم.",
        en = "This purchase is under review. You will not be charged twice; try again later or contact support.",
    )
    AppError.DuplicateRequest -> pick(
        arabic,
        ar = "معرّف الطلب مستخدم بتفاصيل مختلفة. أعد المحاولة من جديد.",
        en = "This request ID was already used with different details. Please try again.",
    )
    AppError.PendingOrderExists -> pick(
        arabic,
        ar = "لديك طلب دفع سابق لم يكتمل بعد. أكمل الدفع أو انتظر انتهاء مهلته قبل طلب رقم جديد.",
        en = "You have an unfinished payment order. Complete the payment or wait for it to expire before requesting a new number.",
    )
    AppError.NotFound -> pick(arabic, ar = "لم يتم العثور على هذا التفعيل.", en = "This activation was not found.")
    AppError.ProviderUnavailable -> pick(
        arabic,
        ar = "لا توجد أرقام متاحة لهذا الاختيار الآن. جرّب لاحقاً.",
        en = "No numbers are available for this selection right now. Try later.",
    )
    AppError.ServiceInUse -> pick(
        arabic,
        ar = "لا يمكن حذف خدمة مرتبطة بطلبات أو اشتراكات. عطّلها بدلاً من حذفها.",
        en = "This service is linked to orders or subscriptions and cannot be deleted. Disable it instead.",
    )
    AppError.TooManyPendingOrders -> pick(
        arabic,
        ar = "لديك عدد كبير من الطلبات قيد المراجعة. انتظر حتى تكتمل قبل إنشاء طلب جديد.",
        en = "You have too many orders under review. Wait for them to complete before creating a new one.",
    )
    AppError.OrderExpired -> pick(
        arabic,
        ar = "انتهت مهلة الدفع لهذا الطلب. أنشئ طلباً جديداً للمتابعة.",
        en = "The payment window for this order has expired. Create a new order to continue.",
    )
    AppError.ServiceUnavailable -> pick(
        arabic,
        ar = "هذه الخدمة غير متاحة حالياً. اختر خدمة أخرى.",
        en = "This service is not available right now. Choose another one.",
    )
    AppError.PaymentUnavailable -> pick(
        arabic,
        ar = "الدفع اليدوي غير متاح حالياً. حاول لاحقاً.",
        en = "Manual payment is not available right now. Try again later.",
    )
    AppError.WalletMissing -> pick(arabic, ar = "تعذّر العثور على محفظتك. تواصل مع الدعم.", en = "We could not find your wallet. Please contact support.")
    AppError.ReceiptMissing -> pick(arabic, ar = "لم نستلم ملف الإيصال. أعد رفعه ثم حاول مجدداً.", en = "We did not receive the receipt file. Upload it again and retry.")
    // Unknown gets a generic retry message.
    AppError.Unknown -> pick(arabic, ar = "حدث خطأ غير متوقع. حاول مرة أخرى.", en = "Something went wrong. Please try again.")
}

/**
 * Both strings are literals passed by every caller, so choosing one costs nothing. False always
 * falls back to English.
 */
private fun pick(isArabic: Boolean, ar: String, en: String): String = if (isArabic) ar else en
