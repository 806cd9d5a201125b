/*
 * Wraps Supabase Postgres RPC calls for notifications, referral codes, promo checks and order
 * reviews. Each method builds a JSON argument object, calls rpcRaw on the shared client and parses
 * the raw reply. Scalar replies go through unwrapScalar, and list replies are decoded with
 * rpcJson. Unparsable scalar replies fall back to 0 or false instead of throwing.
 */
package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.AppNotification
import com.valmevex.numberone.domain.model.PromoValidationResult
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** In-app notifications, referrals, promo, reviews (Supabase RPC). */
class SupabaseEngagementDataSource {

    private val sb = SupabaseClientProvider.client

    /** Strips surrounding whitespace and JSON string quotes from a scalar RPC result. */
    private fun unwrapScalar(raw: String): String =
        raw.trim().removePrefix("\"").removeSuffix("\"")

    suspend fun countUnreadNotifications(): Int {
        val raw = sb.postgrest.rpcRaw("count_my_unread_notifications", buildJsonObject {})
        // A reply that is not an integer, such as null, reads as 0.
        return unwrapScalar(raw).toIntOrNull() ?: 0
    }

    suspend fun getMyNotifications(limit: Int = 50): List<AppNotification> {
        val raw = sb.postgrest.rpcRaw("get_my_notifications", buildJsonObject {
            // Clamps the page size, so 0 becomes 1 and 500 becomes 100.
            put("p_limit", limit.coerceIn(1, 100))
        })
        return rpcJson.decodeFromString(ListSerializer(AppNotification.serializer()), raw)
    }

    suspend fun markNotificationRead(id: String): Boolean {
        val raw = sb.postgrest.rpcRaw("mark_my_notification_read", buildJsonObject {
            put("p_notification_id", id.trim())
        })
        // toBooleanStrictOrNull accepts only exactly true or false, so any other reply counts as
        // not marked.
        return unwrapScalar(raw).toBooleanStrictOrNull() ?: false
    }

    suspend fun markAllNotificationsRead(): Int {
        val raw = sb.postgrest.rpcRaw("mark_all_my_notifications_read", buildJsonObject {})
        return unwrapScalar(raw).toIntOrNull() ?: 0
    }

    suspend fun getOrCreateMyReferralCode(): String {
        val raw = sb.postgrest.rpcRaw("get_or_create_my_referral_code", buildJsonObject {})
        return unwrapScalar(raw)
    }

    suspend fun applyReferralCode(code: String): Boolean {
        val raw = sb.postgrest.rpcRaw("apply_referral_code", buildJsonObject {
            // Normalizes the code, so " ab12 " is sent as "AB12".
            put("p_code", code.trim().uppercase())
        })
        return unwrapScalar(raw).toBooleanStrictOrNull() ?: false
    }

    suspend fun validatePromoCode(code: String, amount: Double): PromoValidationResult {
        val raw = sb.postgrest.rpcRaw("validate_promo_code", buildJsonObject {
            put("p_code", code.trim().uppercase())
            put("p_amount", amount)
        })
        val rows = rpcJson.decodeFromString(ListSerializer(PromoValidationResult.serializer()), raw)
        // single() throws if the RPC returns zero rows or more than one row.
        return rows.single()
    }

    suspend fun submitOrderReview(orderId: String, rating: Int, text: String?): String {
        val raw = sb.postgrest.rpcRaw("submit_my_order_review", buildJsonObject {
            put("p_order_id", orderId.trim())
            // Clamps the rating, so 0 is sent as 1 and 9 as 5.
            put("p_rating", rating.coerceIn(1, 5))
            // A null or blank text leaves p_review_text out of the arguments instead of sending an
            // empty string.
            if (!text.isNullOrBlank()) put("p_review_text", text.trim())
        })
        return unwrapScalar(raw)
    }
}
