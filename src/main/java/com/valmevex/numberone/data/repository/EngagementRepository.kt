/*
 * Wraps a Supabase-backed engagement data source behind suspend calls that first confirm a
 * signed-in user, then validate or normalize arguments, then delegate. Because each body runs
 * inside runCatching, the auth error, any require() failure and any exception from the source all
 * come back as Result.failure instead of propagating. Error text is passed through tr for
 * localization.
 */
package com.valmevex.numberone.data.repository

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.data.remote.SupabaseClientProvider
import com.valmevex.numberone.data.remote.SupabaseEngagementDataSource
import com.valmevex.numberone.domain.model.AppNotification
import com.valmevex.numberone.domain.model.PromoValidationResult
import io.github.jan.supabase.auth.auth

/**
 * طبقة المستودع الأساسية لميزات الحافز الأربع:
 *   - الإشعارات داخل التطبيق (قراءتها، تحديد الكل).
 *   - أكواد الإحالة + أكواد الخصم.
 *   - تقييم الطلب.
 *
 * كل العمليات تتحقق من تسجيل الدخول أولاً وترجع Result<T>.
 */
class EngagementRepository(
    private val source: SupabaseEngagementDataSource = SupabaseEngagementDataSource()
) {
    /**
     * Only the presence of a current user matters; the user object is discarded, and its absence
     * throws IllegalStateException via error().
     */
    private fun requireAuth() {
        SupabaseClientProvider.client.auth.currentUserOrNull()
            ?: error(tr("يرجى تسجيل الدخول أولاً"))
    }

    // ───── الإشعارات ─────
    suspend fun countUnreadNotifications(): Result<Int> = runCatching {
        requireAuth(); source.countUnreadNotifications()
    }

    suspend fun getMyNotifications(limit: Int = 50): Result<List<AppNotification>> = runCatching {
        requireAuth(); source.getMyNotifications(limit)
    }

    suspend fun markNotificationRead(id: String): Result<Boolean> = runCatching {
        requireAuth()
        // A blank id such as "  " fails here before any call reaches the source.
        require(id.isNotBlank()) { tr("معرّف الإشعار غير صالح") }
        source.markNotificationRead(id)
    }

    suspend fun markAllNotificationsRead(): Result<Int> = runCatching {
        requireAuth(); source.markAllNotificationsRead()
    }

    // ───── الإحالة ─────
    suspend fun getOrCreateMyReferralCode(): Result<String> = runCatching {
        requireAuth(); source.getOrCreateMyReferralCode()
    }

    suspend fun applyReferralCode(code: String): Result<Boolean> = runCatching {
        requireAuth()
        // Length is checked after trimming and uppercasing, so " abc12 " becomes "ABC12" (5 chars)
        // and passes 3..32.
        val clean = code.trim().uppercase()
        require(clean.length in 3..32) { tr("أدخل كود إحالة صالحاً") }
        source.applyReferralCode(clean)
    }

    // ───── كود الخصم ─────
    suspend fun validatePromoCode(code: String, amount: Double): Result<PromoValidationResult> = runCatching {
        requireAuth()
        val clean = code.trim().uppercase()
        // Promo codes allow 2..40 characters, a wider range than referral codes.
        require(clean.length in 2..40) { tr("أدخل كود خصم صالحاً") }
        // Must be strictly positive: 0.0 fails, and NaN fails too because comparisons with NaN are
        // false.
        require(amount > 0.0) { tr("المبلغ غير صالح") }
        source.validatePromoCode(clean, amount)
    }

    // ───── تقييم الطلب ─────
    suspend fun submitOrderReview(orderId: String, rating: Int, text: String?): Result<String> = runCatching {
        requireAuth()
        require(orderId.isNotBlank()) { tr("معرّف الطلب غير صالح") }
        // Values such as 0 or 6 fail; orderId is not trimmed and text, possibly null, is forwarded
        // unchanged.
        require(rating in 1..5) { tr("التقييم يجب أن يكون بين 1 و 5 نجوم") }
        source.submitOrderReview(orderId, rating, text)
    }
}
