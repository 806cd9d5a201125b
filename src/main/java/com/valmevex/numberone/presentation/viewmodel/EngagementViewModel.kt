/*
 * Holds Compose-observable state for notifications, referral codes, promo previews and order
 * reviews, filling it from EngagementRepository calls. Most actions launch a coroutine in
 * viewModelScope, set loading, clear earlier feedback, unwrap the repository Result with
 * getOrThrow, and send any failure through friendlyError into error. Cancellation is rethrown
 * ahead of the general catch so a cancelled coroutine never shows up as an error. Screens read the
 * public properties, which only this class can set, and call clearFeedback to dismiss error and
 * message.
 */
package com.valmevex.numberone.presentation.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmevex.numberone.core.error.AppError
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.error.UserFacingException
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.data.repository.EngagementRepository
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.AppNotification
import com.valmevex.numberone.domain.model.PromoValidationResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class EngagementViewModel : ViewModel() {

    /**
     * The repository instance comes from AppContainer once, when the ViewModel is constructed.
     */
    private val repo: EngagementRepository = AppContainer.engagementRepository

    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var message by mutableStateOf<String?>(null)
        private set

    var unreadCount by mutableIntStateOf(0)
        private set
    var notifications by mutableStateOf<List<AppNotification>>(emptyList())
        private set

    var myReferralCode by mutableStateOf("")
        private set

    /** Order ids reviewed in this session. */
    var reviewedOrderIds by mutableStateOf<Set<String>>(emptySet())
        private set

    /**
     * Builds the user-facing text for a failure, preferring the ErrorMapper text for any category
     * it recognises.
     */
    private fun friendlyError(e: Throwable): String {
        val appError = ErrorMapper.classify(e)
        // Only Unknown and ServerResponse fall through to keyword matching on the raw exception
        // text.
        if (appError != AppError.Unknown && appError != AppError.ServerResponse) {
            return ErrorMapper.toUserMessage(e)
        }
        // Only the trimmed first line of the message is used; a null message becomes empty,
        // matches no keyword, fails isNotBlank and ends in the ErrorMapper text.
        val raw = e.message.orEmpty().lineSequence().firstOrNull()?.trim().orEmpty()
        val lower = raw.lowercase()
        // Branches are tested top to bottom and the first match wins, so "Review already exists
        // for completed order" takes the already-reviewed branch before the completed check.
        return when {
            "already" in lower && "referr" in lower ->
                tr("تم استخدام كود إحالة على حسابك مسبقاً")
            // The word boundaries make "own code" match while "owner" and "unknown" do not.
            Regex("\\bown\\b").containsMatchIn(lower) || "self" in lower ->
                tr("لا يمكنك استخدام كود الإحالة الخاص بك")
            "invalid" in lower || "not found" in lower || "expired" in lower ->
                tr("الكود غير صالح أو منتهي الصلاحية")
            "already" in lower && "review" in lower ->
                tr("تم تقييم هذا الطلب مسبقاً")
            "not eligible" in lower || "completed" in lower || "subscription" in lower ->
                tr("هذا الطلب غير مؤهل للتقييم حالياً")
            // Short server text is shown as is, unless it contains "http" or runs past 140
            // characters.
            raw.isNotBlank() && "http" !in raw && raw.length <= 140 -> raw
            else -> ErrorMapper.toUserMessage(e)
        }
    }

    fun clearFeedback() {
        error = null
        message = null
    }

    // MARK: - Notifications

    fun refreshUnreadCount() {
        // A failed count is ignored, so the previous unreadCount stays in place.
        viewModelScope.launch {
            repo.countUnreadNotifications()
                .onSuccess { unreadCount = it }
        }
    }

    fun loadNotifications() {
        viewModelScope.launch {
            loading = true
            error = null
            try {
                notifications = repo.getMyNotifications().getOrThrow()
                // The unread count is recomputed from the freshly loaded list rather than fetched
                // separately.
                unreadCount = notifications.count { it.isUnread }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                loading = false
            }
        }
    }

    fun markNotificationRead(id: String) {
        viewModelScope.launch {
            try {
                // The local list changes only when the repository reports true, and loading is
                // left untouched for this single-item action.
                if (repo.markNotificationRead(id).getOrThrow()) {
                    notifications = notifications.map {
                        // Only the matching unread entry is replaced, so an unknown or
                        // already-read id leaves the list as it was.
                        if (it.id == id && it.isUnread) it.copy(status = "read") else it
                    }
                    unreadCount = notifications.count { it.isUnread }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = friendlyError(e)
            }
        }
    }

    fun markAllNotificationsRead() {
        viewModelScope.launch {
            loading = true
            error = null
            message = null
            try {
                repo.markAllNotificationsRead().getOrThrow()
                notifications = notifications.map { if (it.isUnread) it.copy(status = "read") else it }
                // The count is set to zero directly because every entry was just marked read
                // locally.
                unreadCount = 0
                message = tr("تم تحديد جميع الإشعارات كمقروءة")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                loading = false
            }
        }
    }

    // MARK: - Referrals

    fun loadMyReferralCode() {
        viewModelScope.launch {
            loading = true
            error = null
            try {
                myReferralCode = repo.getOrCreateMyReferralCode().getOrThrow()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                loading = false
            }
        }
    }

    fun applyReferralCode(code: String) {
        viewModelScope.launch {
            loading = true
            error = null
            message = null
            try {
                // A false result gets its own generic localized error, separate from the exception
                // path.
                val applied = repo.applyReferralCode(code).getOrThrow()
                if (applied) {
                    message = tr("تم تطبيق كود الإحالة بنجاح!")
                } else {
                    error = tr("تعذّر تطبيق كود الإحالة")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                loading = false
            }
        }
    }

    /**
     * Runs in the caller's coroutine and never touches loading, error or message; the caller
     * handles the returned Result.
     */
    suspend fun previewPromoCode(
        code: String,
        amount: Double
    ): Result<PromoValidationResult> {
        val result = repo.validatePromoCode(code, amount)
        // Inside this let, error is the throwable and shadows the error property; runCatching
        // around the throw yields a failed Result that carries a UserFacingException with the
        // friendly text.
        result.exceptionOrNull()?.let { error ->
            return runCatching { throw UserFacingException(friendlyError(error)) }
        }
        return result
    }

    // MARK: - Order Reviews

    fun submitOrderReview(
        orderId: String,
        rating: Int,
        reviewText: String?,
        onDone: () -> Unit = {}
    ) {
        viewModelScope.launch {
            loading = true
            error = null
            message = null
            try {
                repo.submitOrderReview(orderId, rating, reviewText).getOrThrow()
                // A new set is assigned so Compose sees the change, and adding an id that is
                // already present leaves the set equal.
                reviewedOrderIds = reviewedOrderIds + orderId
                message = tr("شكراً لك! تم إرسال تقييمك بنجاح")
                // onDone runs only after a successful submit, never on failure.
                onDone()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                loading = false
            }
        }
    }
}
