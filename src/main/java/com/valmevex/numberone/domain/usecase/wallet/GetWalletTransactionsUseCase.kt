/*
 * Exposes WalletRepository.getTransactions as an invokable use case and passes its Result through,
 * so success or failure comes straight from the repository.
 */
package com.valmevex.numberone.domain.usecase.wallet

import com.valmevex.numberone.domain.model.WalletTransaction
import com.valmevex.numberone.domain.repository.WalletRepository

class GetWalletTransactionsUseCase(
    private val walletRepository: WalletRepository
) {

    suspend operator fun invoke(): Result<List<WalletTransaction>> {
        return walletRepository.getTransactions()
    }
}
