/*
 * Validates the trimmed email and the password, then signs in through the user repository,
 * returning the first validation failure or the repository's Result.
 */
package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.domain.model.UserProfile
import com.valmevex.numberone.domain.repository.UserRepository

class SignInUseCase(private val userRepository: UserRepository) {
    suspend operator fun invoke(email: String, password: String): Result<UserProfile> {
        val trimmedEmail = email.trim()
        if (trimmedEmail.isBlank()) return Result.failure(IllegalArgumentException("Email cannot be empty."))
        if (!trimmedEmail.matches(EMAIL_REGEX)) return Result.failure(IllegalArgumentException("Invalid email address."))
        // The password is not trimmed, so it is sent exactly as typed.
        if (password.isBlank()) return Result.failure(IllegalArgumentException("Password cannot be empty."))
        return userRepository.signIn(trimmedEmail, password)
    }
}

private val EMAIL_REGEX = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\$")
