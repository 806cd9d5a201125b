/*
 * Effect cleanup that sets the light-status-bar icon flag back to the value saved before the
 * effect started.
 */
package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

// إعادة الأيقونات إلى وضعها السابق عند الإزالة.
class RestoreStatusBarIcons(
    private val controller: WindowInsetsControllerCompat,
    private val previous: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs on dispose, so the icons revert when the effect leaves composition.
        controller.isAppearanceLightStatusBars = previous
    }
}
