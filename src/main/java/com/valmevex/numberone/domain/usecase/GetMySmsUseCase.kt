package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.domain.model.SmsMessage
import com.valmevex.numberone.domain.repository.SubscriptionRepository

/**
 * Loads the SMS messages for an access code. A blank code or a repository
 * error is returned as a failure.
 */
class GetMySmsUseCase(private val subscriptionRepository: SubscriptionRepository) {
    suspend operator fun invoke(accessCode: String): Result<List<SmsMessage>> {
        // Only the trimmed code reaches the repository, so a code of only spaces counts as blank.
        val code = accessCode.trim()
        if (code.isBlank()) return Result.failure(IllegalArgumentException("Access code cannot be empty."))
        // The repository returns a plain list, so runCatching turns anything it throws into a
        // failure.
        return runCatching { subscriptionRepository.getMySms(code) }
    }
}
