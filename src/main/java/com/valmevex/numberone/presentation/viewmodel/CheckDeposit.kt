package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.di.AppContainer

internal suspend fun AppViewModel.checkDeposit(id: String) {
    // Verifies without a transaction hash
    val status = AppContainer.walletRepository.verifyDeposit(id, "").getOrThrow()
    message = status
    // Lists and wallet refresh only after verification succeeds; a failure throws before them.
    deposits = AppContainer.walletRepository.getMyTopUpRequests().getOrThrow()
    wallet = AppContainer.walletRepository.getWallet().getOrThrow()
}
