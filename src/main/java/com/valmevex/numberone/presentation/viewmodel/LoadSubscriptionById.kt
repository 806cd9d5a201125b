package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.Subscription

internal suspend fun AppViewModel.loadSubscriptionById(cleanId: String) {
    val found = AppContainer.subscriptionRepository.getSubscriptionById(cleanId)
    // On a miss the list stays unchanged; only the message is set.
    message = if (found == null) {
        tr("لم يتم العثور على اشتراك بهذا المعرّف")
    } else {
        // Drop entries matching the fetched subscription by id or phone number
        val next = mutableListOf<Subscription>()
        for (item in subscriptions) {
            if (item.id != found.id && item.phoneNumber != found.phoneNumber) {
                next.add(item)
            }
        }
        // Fetched entry goes first: refetching B in [A, B, C] gives [B, A, C].
        subscriptions = listOf(found) + next
        tr("تم تحديث بيانات الاشتراك بنجاح")
    }
}
