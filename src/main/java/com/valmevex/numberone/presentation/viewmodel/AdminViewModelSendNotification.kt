package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.trf

/**
 * Sends a notification to one specific user (when [targetUserId] is provided)
 * or to every listed user, then reports how many users it was sent to.
 */
suspend fun AdminViewModel.sendNotificationBody(targetUserId: String?, title: String, body: String) {
    // Blank as well as null targets every listed user.
    val recipientIds =
        if (targetUserId.isNullOrBlank()) {
            users.map { it.userId }
        } else {
            listOf(targetUserId)
        }
    // Failure throws here, leaving message unchanged; the reported count comes from the repository
    // result.
    val sent = adminRepo.sendAdminNotification(recipientIds, title, body).getOrThrow()
    message = trf("تم إرسال الإشعار إلى {0} عميل بنجاح", sent)
}
