package com.valmevex.numberone.presentation.screens.home

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import kotlinx.coroutines.flow.FlowCollector

/**
 * Fires a TextHandleMove haptic tick for each collected tab index.
 */
internal class HapticTabCollector(private val haptic: HapticFeedback) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The index is unused, so each emission fires exactly one tick, whatever its value.
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}
