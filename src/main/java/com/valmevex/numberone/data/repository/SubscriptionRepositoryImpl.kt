/*
 * Implements SubscriptionRepository by forwarding each lookup unchanged to SupabaseRpcDataSource,
 * with no caching, mapping or error handling, so null results and exceptions reach callers exactly
 * as the data source produces them.
 */
package com.valmevex.numberone.data.repository

import com.valmevex.numberone.data.remote.SupabaseRpcDataSource
import com.valmevex.numberone.domain.model.SmsMessage
import com.valmevex.numberone.domain.model.Subscription
import com.valmevex.numberone.domain.repository.SubscriptionRepository

class SubscriptionRepositoryImpl(
    private val rpcDataSource: SupabaseRpcDataSource,
) : SubscriptionRepository {

    override suspend fun getSubscriptionById(subscriptionId: String): Subscription? {
        return rpcDataSource.getSubscriptionById(subscriptionId)
    }

    override suspend fun getSubscription(accessCode: String): Subscription? {
        return rpcDataSource.getSubscription(accessCode)
    }

    override suspend fun getMySms(accessCode: String): List<SmsMessage> {
        return rpcDataSource.getMySms(accessCode)
    }
}
