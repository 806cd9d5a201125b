package com.valmevex.numberone.notifications

import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.stubs.push.PushTokenService

/** Hands this device's push token to the backend; signed out, there is no one to register it for. */
object PushTokenRegistrar {
    suspend fun registerCurrent() {
        if (AppContainer.userRepository.getCurrentUser().getOrNull() == null) return
        val token = PushTokenService.currentToken(AppContainer.applicationContext())
        AppContainer.virtualNumberRepository.registerDeviceToken(token)
    }
}
