/*
 * Builds a POST request for a Supabase function call by copying the given headers, encoding the
 * body with the functions serializer, and picking the Ktor body and body type from the encoded
 * result. It implements (HttpRequestBuilder) -> Unit, so it can be passed wherever a
 * request-builder lambda is expected.
 */
package com.valmevex.numberone.data.remote

import io.github.jan.supabase.functions.FunctionRegion
import io.github.jan.supabase.functions.Functions
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.InternalAPI
import io.ktor.util.reflect.typeInfo

import kotlinx.serialization.json.JsonObject

import kotlin.reflect.typeOf

class DepositRequestConfig(
    private val region: FunctionRegion,
    private val headers: Headers,
    private val regionHeader: FunctionRegion,
    private val functions: Functions,
    private val body: Any,
) : (HttpRequestBuilder) -> Unit {
    @OptIn(InternalAPI::class)
    override fun invoke(request: HttpRequestBuilder) {
        request.method = HttpMethod.Post
        request.headers.appendAll(headers)
        // The region value set at the end of invoke replaces this first x-region value.
        request.header("x-region", regionHeader.value)
        // typed as Any? so the body can be dispatched like a generic request body
        val encoded: Any? = functions.serializer.encode(typeOf<JsonObject>(), body)
        // A null encoding sends an empty body, an OutgoingContent result is sent as is with no
        // type info, and any other result is tagged as a String.
        when {
            encoded == null -> {
                request.body = NullBody
                request.bodyType = typeInfo<String>()
            }

            encoded is OutgoingContent -> {
                request.body = encoded
                request.bodyType = null
            }

            else -> {
                request.body = encoded
                request.bodyType = typeInfo<String>()
            }
        }
        // Set, not appended, so x-region carries the region value alone.
        request.headers["x-region"] = region.value
    }
}
