/*
 * Signs the user out through the user repository and returns its Result unchanged.
 */
package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.domain.repository.UserRepository

class SignOutUseCase(private val userRepository: UserRepository) {
    suspend operator fun invoke(): Result<Unit> {
        return userRepository.signOut()
    }
}
