/*
 * Builds a POST request for a Functions call. It copies the given headers, adds region headers,
 * and encodes the optional body with the Functions serializer as a JsonObject.
 */
package com.valmevex.numberone.data.remote

import io.github.jan.supabase.functions.FunctionRegion
import io.github.jan.supabase.functions.Functions
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpMethod
import io.ktor.http.Headers
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.InternalAPI
import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.json.JsonObject
import kotlin.reflect.typeOf

class FiveSimRequestConfig(
    private val endRegion: FunctionRegion,
    private val headers: Headers,
    private val startRegion: FunctionRegion,
    private val functions: Functions,
    private val body: Any?,
) : (HttpRequestBuilder) -> Unit {
    @OptIn(InternalAPI::class)
    override fun invoke(builder: HttpRequestBuilder) {
        builder.method = HttpMethod.Post
        builder.headers.appendAll(headers)
        builder.header("x-region", startRegion.value)
        // A null body skips encoding and takes the NullBody branch below.
        val encoded: Any? = body?.let { functions.serializer.encode(typeOf<JsonObject>(), it) }
        when (encoded) {
            null -> {
                builder.body = NullBody
                builder.bodyType = TypeInfo(String::class, typeOf<String>())
            }
            is OutgoingContent -> {
                builder.body = encoded
                builder.bodyType = null
            }
            else -> {
                builder.body = encoded
                builder.bodyType = TypeInfo(String::class, typeOf<String>())
            }
        }
        // header appends rather than replaces a value, so the request carries both startRegion and
        // endRegion under x-region, in that order.
        builder.header("x-region", endRegion.value)
    }
}
