package com.valmevex.numberone.notifications

import android.content.Context
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.di.AppContainer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

/**
 * The checks the foreground polling loop runs: a new SMS code on the latest activation and new
 * unread in-app notifications, each posted once and only when its preference is on. Signed out,
 * the repositories fail and nothing is posted.
 */
object AppAlertMonitor {
    private var lastSmsKey: String? = null
    private val notifiedIds = mutableSetOf<String>()

    suspend fun checkAndNotify(context: Context) {
        try {
            val preferences = AppContainer.appPreferences
            if (preferences.activationNotifications.first()) {
                AppContainer.virtualNumberRepository.latestActivation().getOrNull()?.let { order ->
                    val code = order.smsCode
                    val key = order.activationId + ":" + code
                    if (!code.isNullOrBlank() && key != lastSmsKey) {
                        lastSmsKey = key
                        SmsNotifications.notify(
                            context, order.activationId.hashCode(),
                            tr("وصل رمز تفعيل جديد"),
                            trf("وصلت رسالة جديدة إلى الرقم {0}. افتح التطبيق لعرضها.", order.phone)
                        )
                    }
                }
            }
            if (preferences.orderNotifications.first() || preferences.expiryNotifications.first()) {
                AppContainer.engagementRepository.getMyNotifications().getOrNull()
                    ?.filter { it.isUnread && notifiedIds.add(it.id) }
                    ?.forEach { SmsNotifications.notify(context, it.id.hashCode(), it.title, it.body) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // The polling loop has no handler of its own: a failed check waits for the next one.
        }
    }
}
