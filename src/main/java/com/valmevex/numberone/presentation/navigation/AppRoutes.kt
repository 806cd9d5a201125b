/*
 * Holds the fixed string route names for the app's screens as compile-time constants, so callers
 * refer to a destination by constant rather than repeating the literal text.
 */
package com.valmevex.numberone.presentation.navigation

object AppRoutes {
    const val LOGIN = "login"
    const val CREATE_ACCOUNT = "create_account"
    const val HOME = "home"
    const val WALLET = "wallet"
    const val PURCHASE = "purchase"
    const val VIRTUAL_NUMBERS = "virtual_numbers"
    const val SMS_INBOX = "sms_inbox"
    const val ACCESS_CODE = "access_code"
    const val SETTINGS = "settings"
    const val SUPPORT = "support"
    const val ADMIN = "admin"
    const val PURCHASE_HISTORY = "purchase_history"
    const val NOTIFICATIONS = "notifications"
    const val SUBSCRIPTION = "subscription"
    const val REFERRALS = "referrals"
}
