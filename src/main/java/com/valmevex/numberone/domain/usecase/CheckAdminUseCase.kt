/*
 * Asks the user repository whether the current user is an admin and returns its Result unchanged.
 */
package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.domain.repository.UserRepository

class CheckAdminUseCase(private val userRepository: UserRepository) {
    suspend operator fun invoke(): Result<Boolean> {
        return userRepository.isAdmin()
    }
}
