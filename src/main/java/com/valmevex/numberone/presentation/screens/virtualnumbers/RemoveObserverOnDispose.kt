/*
 * Disposal result for a DisposableEffect: it unregisters a lifecycle observer from its owner when
 * the effect leaves composition or its keys change.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class RemoveObserverOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
