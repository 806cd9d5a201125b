/*
 * Routes every virtual-number operation through a single Supabase edge function, "fivesim-api",
 * and tells the operations apart by an "action" field in the JSON body. Each public method fills a
 * Request, and the shared invoke helper turns its non-null fields into snake_case keys. The
 * response body is then decoded into whatever type the caller expects. The Supabase client is
 * taken from SupabaseClientProvider rather than built here.
 */
package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.VirtualNumberCatalog
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.model.VirtualNumberQuote
import io.github.jan.supabase.functions.functions
import io.ktor.client.call.body
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class FiveSimDataSource : FiveSimGateway {

    private val supabase = SupabaseClientProvider.client

    override suspend fun catalog(): VirtualNumberCatalog =
        invoke(Request(action = "catalog"))

    override suspend fun quote(countryCode: String, serviceCode: String): VirtualNumberQuote =
        invoke(Request(action = "quote", countryCode = countryCode, serviceCode = serviceCode))

    override suspend fun purchase(
        countryCode: String,
        serviceCode: String,
        operator: String,
        requestId: String,
    ): VirtualNumberOrder =
        invoke(
            Request(
                action = "purchase",
                countryCode = countryCode,
                serviceCode = serviceCode,
                operator = operator,
                requestId = requestId,
            ),
        )

    override suspend fun poll(activationId: String): VirtualNumberOrder =
        invoke(Request(action = "poll", activationId = activationId))

    /**
     * The response wraps the order in an "activation" field, and that field defaults to null. A
     * reply with no activation therefore yields null instead of failing to decode.
     */
    override suspend fun latestActivation(): VirtualNumberOrder? =
        invoke<LatestResponse>(Request(action = "latest_activation")).activation

    override suspend fun requestNextSms(activationId: String): VirtualNumberOrder =
        invoke(Request(action = "request_next_sms", activationId = activationId))

    override suspend fun cancel(activationId: String): VirtualNumberOrder =
        invoke(Request(action = "cancel", activationId = activationId))

    override suspend fun registerDeviceToken(token: String) {
        // The reply is decoded only to consume it. Because ok defaults to true, an empty JSON
        // object {} still decodes.
        invoke<EmptyResponse>(
            Request(
                action = "register_device_token",
                fcmToken = token,
                platform = "android",
            ),
        )
    }

    /**
     * The function is inline with a reified T so that body() knows the target type at the call
     * site. Each caller's return type picks the decoder, for example VirtualNumberOrder for poll.
     */
    private suspend inline fun <reified T> invoke(request: Request): T =
        supabase.functions.invoke(
            function = "fivesim-api",
            body = buildJsonObject {
                put("action", request.action)
                // Null fields are left out of the body rather than sent as JSON null. For example,
                // poll sends only "action" and "activation_id".
                request.countryCode?.let { put("country_code", it) }
                request.serviceCode?.let { put("service_code", it) }
                request.operator?.let { put("operator", it) }
                request.activationId?.let { put("activation_id", it) }
                request.requestId?.let { put("request_id", it) }
                request.fcmToken?.let { put("fcm_token", it) }
                request.platform?.let { put("platform", it) }
            },
        ).body()

    /**
     * Request is never serialized itself; it only feeds the JSON builder in invoke.
     */
    private data class Request(
        val action: String,
        val countryCode: String? = null,
        val serviceCode: String? = null,
        val operator: String? = null,
        val activationId: String? = null,
        val requestId: String? = null,
        val fcmToken: String? = null,
        val platform: String? = null,
    )

    @Serializable
    private data class EmptyResponse(val ok: Boolean = true)

    @Serializable
    private data class LatestResponse(
        val activation: VirtualNumberOrder? = null,
    )
}
