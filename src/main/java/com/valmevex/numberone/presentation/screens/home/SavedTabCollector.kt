/*
 * Mirrors emitted tab indices into a shared int state; each emission overwrites the previous,
 * keeping only the newest.
 */
package com.valmevex.numberone.presentation.screens.home

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes each collected tab index into [savedTab].
 */
internal class SavedTabCollector(private val savedTab: MutableIntState) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        savedTab.intValue = value
    }
}
