/*
 * Implements AdminRpc by forwarding each call to the Postgrest rpcRaw helper on the shared
 * Supabase client.
 */
package com.valmevex.numberone.data.remote

import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.JsonObject

class SupabaseAdminRpc : AdminRpc {
    override suspend fun rpcRaw(function: String, params: JsonObject?): String =
        SupabaseClientProvider.client.postgrest.rpcRaw(function, params)
}
