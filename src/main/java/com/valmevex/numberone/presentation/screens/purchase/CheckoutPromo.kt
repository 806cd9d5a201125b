package com.valmevex.numberone.presentation.screens.purchase

import androidx.compose.runtime.MutableState
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.PromoValidationResult

/**
 * Validates [input]'s promo code for [price]. On success the result is stored
 * in [preview]; on failure a user-facing message is stored in [error].
 * [checking] is set false afterwards in both cases.
 */
internal suspend fun checkPromoCode(
    price: Double,
    input: MutableState<String>,
    preview: MutableState<PromoValidationResult?>,
    error: MutableState<String?>,
    checking: MutableState<Boolean>,
) {
    val result = AppContainer.engagementRepository.validatePromoCode(input.value, price)
    result.onSuccess { preview.value = it }
    // On success exceptionOrNull is null, so error is written only on failure.
    result.exceptionOrNull()?.let { error.value = ErrorMapper.toUserMessage(it) }
    // Reached after both outcomes, since onSuccess and exceptionOrNull only inspect the Result.
    checking.value = false
}
