/*
 * Looks up a subscription by access code or by id, and lists SMS messages for an access code.
 * Unlike the other repositories, these suspend calls return plain or nullable values, not a
 * Result.
 */
package com.valmevex.numberone.domain.repository

import com.valmevex.numberone.domain.model.SmsMessage
import com.valmevex.numberone.domain.model.Subscription

interface SubscriptionRepository {
    suspend fun getSubscription(accessCode: String): Subscription?
    suspend fun getSubscriptionById(subscriptionId: String): Subscription?
    suspend fun getMySms(accessCode: String): List<SmsMessage>
}
