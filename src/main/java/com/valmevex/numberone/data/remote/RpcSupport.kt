/*
 * Runs a Postgrest RPC and returns its raw response text, or decodes that text with a lenient Json
 * setup.
 */
package com.valmevex.numberone.data.remote

import io.github.jan.supabase.postgrest.Postgrest
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * Unknown keys are skipped, and explicit nulls are not required in the JSON.
 */
@OptIn(ExperimentalSerializationApi::class)
val rpcJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
    explicitNulls = false
}

suspend fun Postgrest.rpcRaw(function: String, params: JsonObject? = null): String =
    if (params == null) rpc(function).data else rpc(function, params).data

/**
 * The serializer for T comes from rpcJson's module. A response that doesn't fit T throws from
 * decodeFromString.
 */
suspend inline fun <reified T> Postgrest.rpcDecode(function: String, params: JsonObject? = null): T =
    rpcJson.decodeFromString(rpcJson.serializersModule.serializer(), rpcRaw(function, params))
