/*
 * Fetches the signed-in user's purchase requests from the purchase_requests table, newest first,
 * and decodes them with rpcJson. Any failure, whether no session, query error or bad JSON, is
 * returned as a failed Result instead of being thrown.
 */
package com.valmevex.numberone.data.repository

import com.valmevex.numberone.data.remote.SupabaseClientProvider
import com.valmevex.numberone.data.remote.rpcJson
import com.valmevex.numberone.domain.model.PurchaseRequest
import com.valmevex.numberone.domain.repository.PurchaseRepository

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

class PurchaseRepositoryImpl : PurchaseRepository {
    private val supabase = SupabaseClientProvider.client

    override suspend fun getMyPurchaseRequests(): Result<List<PurchaseRequest>> = runCatching {
        // With no session, error() throws, runCatching turns it into a failure, and no query is
        // sent.
        val userId = supabase.auth.currentUserOrNull()?.id
            ?: error("User must be signed in to view purchase requests.")
        val response = supabase.postgrest.from("purchase_requests")
            .select(Columns.ALL) {
                filter { eq("user_id", userId) }
                order("created_at", Order.DESCENDING)
            }
        // Decodes the raw JSON text of the response.
        rpcJson.decodeFromString<List<PurchaseRequest>>(response.data)
    }
}
