/*
 * Validates sign-up input and returns the first failed check as a Result failure; only input that
 * passes both checks reaches UserRepository.signUp.
 */
package com.valmevex.numberone.domain.usecase

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.repository.UserRepository

class SignUpUseCase(private val repository: UserRepository) {

    suspend operator fun invoke(email: String, password: String): Result<Unit> {

        val isEmailValid = email.trim()
            .matches(Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"))

        if (!isEmailValid) {
            return Result.failure(
                IllegalArgumentException(tr("أدخل بريداً إلكترونياً صحيحاً"))
            )
        }

        // The password is not trimmed, so spaces count toward the minimum of 8.
        if (password.length < 8) {
            return Result.failure(
                IllegalArgumentException(tr("كلمة المرور يجب ألا تقل عن 8 أحرف"))
            )
        }

        return repository.signUp(email.trim(), password)
    }
}
