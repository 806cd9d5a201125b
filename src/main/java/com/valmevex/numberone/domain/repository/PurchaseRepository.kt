/*
 * Fetches the caller's own purchase requests as a suspending read wrapped in a Result.
 */
package com.valmevex.numberone.domain.repository

import com.valmevex.numberone.domain.model.PurchaseRequest

interface PurchaseRepository {
    suspend fun getMyPurchaseRequests(): Result<List<PurchaseRequest>>
}
