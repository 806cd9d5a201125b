/*
 * Returns WalletRepository.getMyTopUpRequests unchanged, with no validation, filtering or error
 * mapping, so repository failures reach callers as they are.
 */
package com.valmevex.numberone.domain.usecase.wallet

import com.valmevex.numberone.domain.model.WalletTopUp
import com.valmevex.numberone.domain.repository.WalletRepository

class GetMyWalletTopUpsUseCase(
    private val walletRepository: WalletRepository
) {

    suspend operator fun invoke(): Result<List<WalletTopUp>> {
        return walletRepository.getMyTopUpRequests()
    }
}
