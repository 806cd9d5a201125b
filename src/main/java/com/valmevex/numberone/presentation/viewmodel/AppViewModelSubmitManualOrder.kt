package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.PaymentOrderCreation

internal suspend fun AppViewModel.submitManualOrder(
    order: PaymentOrderCreation,
    bytes: ByteArray,
    mimeType: String,
    extension: String,
) {
    // The receipt is uploaded first because submitOrderPayment needs the returned path. Any
    // failure throws before pendingOrder or _txHash are cleared, so the user can retry.
    val path = AppContainer.walletRepository.uploadReceipt(order.orderId, bytes, mimeType, extension).getOrThrow()
    // txHash here is the view model's property, not a parameter.
    AppContainer.walletRepository.submitOrderPayment(order.orderId, txHash, path).getOrThrow()
    message = tr("تم إرسال إثبات الدفع. طلبك قيد المراجعة الآن.")
    pendingOrder = null
    _txHash = ""
    history = AppContainer.walletRepository.getMyOrders().getOrThrow()
}
