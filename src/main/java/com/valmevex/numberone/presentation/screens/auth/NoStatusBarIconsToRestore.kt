package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.runtime.DisposableEffectResult

// لا شيء للتنظيف عند الإزالة.
class NoStatusBarIconsToRestore : DisposableEffectResult {
    /**
     * DisposableEffect must return a result, and this one does nothing.
     */
    override fun dispose() {
    }
}
