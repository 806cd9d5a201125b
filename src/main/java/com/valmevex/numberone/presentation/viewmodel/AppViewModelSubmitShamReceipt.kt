package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer

internal suspend fun AppViewModel.submitShamReceipt(
    id: String,
    bytes: ByteArray,
    mimeType: String,
    extension: String,
) {
    val repository = AppContainer.walletRepository
    repository.submitShamCashReceipt(id, bytes, mimeType, extension).getOrThrow()
    // Cleared only after the receipt call succeeds. If that call throws, the selection is kept for
    // a retry.
    shamSelected = ""
    shamTopUps = repository.getMyShamCashTopUps().getOrThrow()
    message = tr("تم إرسال الإيصال. الطلب قيد المراجعة من الإدارة.")
}
