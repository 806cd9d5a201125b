package com.valmevex.numberone.data.remote

import kotlinx.serialization.json.JsonObject

/**
 * Calls an admin RPC by name and returns its raw JSON response.
 */
interface AdminRpc {
    /**
     * Returns the response as undecoded text, so each caller chooses its own decoding.
     */
    suspend fun rpcRaw(function: String, params: JsonObject? = null): String
}
