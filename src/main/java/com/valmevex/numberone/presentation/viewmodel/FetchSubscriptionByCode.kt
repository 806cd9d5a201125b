package com.valmevex.numberone.presentation.viewmodel

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer

internal suspend fun AppViewModel.fetchSubscriptionByCode(code: String) {
    val found = AppContainer.subscriptionRepository.getSubscription(code)
    // A miss clears the list, so results from an earlier code never linger.
    subscriptions = if (found == null) emptyList() else listOf(found)
    sms = AppContainer.subscriptionRepository.getMySms(code)
    if (found == null) {
        message = tr("لم يتم العثور على اشتراك بهذا الرمز")
    }
}
