/*
 * Rejects a top-up amount outside the allowed range with a localized IllegalArgumentException
 * before any WalletRepository call, and passes a valid request on unchanged.
 */
package com.valmevex.numberone.domain.usecase.wallet

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.model.CreateWalletTopUp
import com.valmevex.numberone.domain.model.WalletTopUp
import com.valmevex.numberone.domain.repository.WalletRepository

class CreateWalletTopUpUseCase(
    private val walletRepository: WalletRepository
) {

    suspend operator fun invoke(request: CreateWalletTopUp): Result<WalletTopUp> {
        // isFinite is needed for NaN, which fails both comparisons and would otherwise pass. The
        // accepted range is (0, 100000], so 100000.0 passes and 0.0 fails.
        if (!request.amount.isFinite() || request.amount <= 0.0 || request.amount > 100000.0) {
            return Result.failure(
                IllegalArgumentException(
                    tr("المبلغ يجب أن يكون أكبر من صفر وأقل من 100000 USDT")
                )
            )
        }

        return walletRepository.createTopUpRequest(request)
    }
}
