package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer

internal suspend fun AppViewModel.submitReceiptForOrder(
    orderId: String,
    bytes: ByteArray,
    mimeType: String,
    extension: String,
    txHash: String,
) {
    // The upload must finish first because its returned path goes into submitOrderPayment. A
    // failure in either step throws before message or history change.
    val path = AppContainer.walletRepository.uploadReceipt(orderId, bytes, mimeType, extension).getOrThrow()
    AppContainer.walletRepository.submitOrderPayment(orderId, txHash.trim(), path).getOrThrow()
    message = tr("تم إرسال إثبات الدفع. طلبك قيد المراجعة الآن.")
    history = AppContainer.walletRepository.getMyOrders().getOrThrow()
}
