/*
 * Looks up a subscription by access code, trimming the code first and failing on a blank one
 * before the repository is called.
 */
package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.domain.model.Subscription
import com.valmevex.numberone.domain.repository.SubscriptionRepository

class GetSubscriptionUseCase(private val subscriptionRepository: SubscriptionRepository) {
    suspend operator fun invoke(accessCode: String): Result<Subscription?> {
        val code = accessCode.trim()
        if (code.isBlank()) return Result.failure(IllegalArgumentException("Access code cannot be empty."))
        // Any exception thrown by the repository becomes a failure, while a null subscription
        // stays a success.
        return runCatching { subscriptionRepository.getSubscription(code) }
    }
}
