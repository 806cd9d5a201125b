/*
 * Declares the suspend calls for virtual numbers: registering a device token, reading the catalog
 * and a quote, buying a number for a country, service and operator, and then acting on an
 * activation by its id. Each activation call returns a VirtualNumberOrder.
 */
package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.VirtualNumberCatalog
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.model.VirtualNumberQuote

/**
 * latestActivation is the only call that may return no order.
 */
interface FiveSimGateway {
    suspend fun registerDeviceToken(token: String)
    suspend fun catalog(): VirtualNumberCatalog
    suspend fun quote(countryCode: String, serviceCode: String): VirtualNumberQuote
    suspend fun purchase(countryCode: String, serviceCode: String, operator: String, requestId: String): VirtualNumberOrder
    suspend fun requestNextSms(activationId: String): VirtualNumberOrder
    suspend fun cancel(activationId: String): VirtualNumberOrder
    suspend fun poll(activationId: String): VirtualNumberOrder
    suspend fun latestActivation(): VirtualNumberOrder?
}
