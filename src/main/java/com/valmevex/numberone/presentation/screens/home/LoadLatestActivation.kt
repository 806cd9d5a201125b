package com.valmevex.numberone.presentation.screens.home

import androidx.compose.runtime.MutableState

import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.repository.VirtualNumberRepository

/**
 * Fetches the newest activation from the API into [state]. Silent on failure.
 */
internal suspend fun loadLatestActivation(
    repository: VirtualNumberRepository,
    state: MutableState<VirtualNumberOrder?>
) {
    // On failure the previous value is kept, not reset to null.
    repository.latestActivation().onSuccess { state.value = it }
}
