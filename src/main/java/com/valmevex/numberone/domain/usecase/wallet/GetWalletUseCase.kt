/*
 * Returns the Result of WalletRepository.getWallet unchanged. Nothing is cached or checked here,
 * so each call reaches the repository.
 */
package com.valmevex.numberone.domain.usecase.wallet

import com.valmevex.numberone.domain.model.Wallet
import com.valmevex.numberone.domain.repository.WalletRepository

class GetWalletUseCase(
    private val walletRepository: WalletRepository
) {

    suspend operator fun invoke(): Result<Wallet> {
        return walletRepository.getWallet()
    }
}
