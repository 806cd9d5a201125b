package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.CreateWalletTopUp

internal suspend fun AppViewModel.topUp(value: Double) {
    val created = AppContainer.walletRepository.createTopUpRequest(CreateWalletTopUp(value)).getOrThrow()
    // Set before the reload, so the new request stays selected even if getMyTopUpRequests throws.
    selectedDeposit = created.id
    deposits = AppContainer.walletRepository.getMyTopUpRequests().getOrThrow()
    message = tr("أرسل المبلغ بالضبط كما يظهر، عبر شبكة BEP20، ثم اضغط «تحقق من الإيداع».")
}
