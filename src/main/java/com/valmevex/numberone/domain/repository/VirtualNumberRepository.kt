/*
 * Drives a virtual number activation. Callers read the catalog, get a quote for a country and
 * service, and purchase, then poll, request another SMS or cancel by activation id. Each step
 * suspends and returns a Result.
 */
package com.valmevex.numberone.domain.repository

import com.valmevex.numberone.domain.model.VirtualNumberCatalog
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.model.VirtualNumberQuote

interface VirtualNumberRepository {
    suspend fun catalog(): Result<VirtualNumberCatalog>
    suspend fun quote(countryCode: String, serviceCode: String): Result<VirtualNumberQuote>
    suspend fun purchase(
        countryCode: String,
        serviceCode: String,
        operator: String,
        requestId: String,
    ): Result<VirtualNumberOrder>
    suspend fun poll(activationId: String): Result<VirtualNumberOrder>
    suspend fun requestNextSms(activationId: String): Result<VirtualNumberOrder>
    suspend fun cancel(activationId: String): Result<VirtualNumberOrder>
    /**
     * Success may hold null, which separates having no activation from a failed lookup.
     */
    suspend fun latestActivation(): Result<VirtualNumberOrder?>
    suspend fun registerDeviceToken(token: String): Result<Unit>
}
