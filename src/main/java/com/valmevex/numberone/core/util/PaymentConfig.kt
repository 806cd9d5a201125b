package com.valmevex.numberone.core.util

/**
 * إعدادات بوابة الدفع (شام كاش).
 */
object PaymentConfig {

    /** رقم حساب/هاتف شام كاش المعتمد. */
    val SHAM_CASH_ACCOUNT: String = ""

    /** اسم صاحب حساب شام كاش. */
    val SHAM_CASH_ACCOUNT_NAME: String = ""
}
