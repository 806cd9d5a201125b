package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.di.AppContainer

internal suspend fun AppViewModel.submitDeposit(id: String) {
    AppContainer.walletRepository.submitDepositTransaction(id, txHash).getOrThrow()
    // Verification uses the txHash just submitted; if submission fails, verification never runs.
    val status = AppContainer.walletRepository.verifyDeposit(id, txHash).getOrThrow()
    message = status
    deposits = AppContainer.walletRepository.getMyTopUpRequests().getOrThrow()
    wallet = AppContainer.walletRepository.getWallet().getOrThrow()
}
