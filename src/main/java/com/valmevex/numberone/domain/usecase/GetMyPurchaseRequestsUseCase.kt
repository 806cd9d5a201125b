/*
 * Fetches purchase requests through the purchase repository and returns its Result as is, adding
 * no input checks or error wrapping.
 */
package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.domain.model.PurchaseRequest
import com.valmevex.numberone.domain.repository.PurchaseRepository

class GetMyPurchaseRequestsUseCase(private val purchaseRepository: PurchaseRepository) {
    suspend operator fun invoke(): Result<List<PurchaseRequest>> {
        return purchaseRepository.getMyPurchaseRequests()
    }
}
