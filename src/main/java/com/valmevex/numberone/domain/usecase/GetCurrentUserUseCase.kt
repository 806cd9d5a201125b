/*
 * Passes the repository's Result straight through, so a success may hold a null profile and
 * callers must handle both.
 */
package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.domain.model.UserProfile
import com.valmevex.numberone.domain.repository.UserRepository

/**
 * Reads the currently signed-in user's profile.
 */
class GetCurrentUserUseCase(private val userRepository: UserRepository) {
    suspend operator fun invoke(): Result<UserProfile?> = userRepository.getCurrentUser()
}
