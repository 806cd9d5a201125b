package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer

internal suspend fun AppViewModel.createShamTopUp(method: String, amount: Double) {
    val repository = AppContainer.walletRepository
    val response = repository.createShamCashTopUp(method, amount).getOrThrow()
    shamSelected = response
    // The amount input is cleared only after the request succeeds; a thrown failure keeps it.
    _shamAmount = ""
    shamTopUps = repository.getMyShamCashTopUps().getOrThrow()
    message = tr("تم إنشاء الطلب. حوّل المبلغ عبر شام كاش ثم ارفع صورة الإيصال لهذا الطلب.")
}
