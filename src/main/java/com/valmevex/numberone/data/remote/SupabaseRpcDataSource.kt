/*
 * Fetches subscriptions and SMS messages by calling database functions through the shared Supabase
 * client's Postgrest RPC. Each method trims its key, sends it as one named JSON parameter and
 * decodes the raw response text as a JSON list.
 */
package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.SmsMessage
import com.valmevex.numberone.domain.model.Subscription
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SupabaseRpcDataSource {
    private val supabase = SupabaseClientProvider.client

    suspend fun getSubscriptionById(subscriptionId: String): Subscription? {
        val id = subscriptionId.trim()
        // A blank or whitespace-only ID throws IllegalArgumentException before any network call.
        require(id.isNotBlank()) { "Subscription ID cannot be empty." }

        val params = buildJsonObject {
            put("p_subscription_id", id)
        }

        val raw = supabase.postgrest.rpcRaw("get_my_subscription_by_id", params)
        // The function returns rows as a list, so singleOrNull gives null both when no row matches
        // and when several do.
        return rpcJson.decodeFromString<List<Subscription>>(raw).singleOrNull()
    }

    suspend fun getSubscription(accessCode: String): Subscription? {
        require(accessCode.isNotBlank()) { "Access code cannot be empty." }

        val params = buildJsonObject {
            put("p_access_code", accessCode.trim())
        }

        val raw = supabase.postgrest.rpcRaw("get_subscription", params)
        return rpcJson.decodeFromString<List<Subscription>>(raw).singleOrNull()
    }

    suspend fun getMySms(accessCode: String): List<SmsMessage> {
        require(accessCode.isNotBlank()) { "Access code cannot be empty." }

        val params = buildJsonObject {
            put("p_access_code", accessCode.trim())
        }

        val raw = supabase.postgrest.rpcRaw("get_my_sms", params)
        // Every returned row is kept, so no match yields an empty list rather than null.
        return rpcJson.decodeFromString<List<SmsMessage>>(raw)
    }
}
