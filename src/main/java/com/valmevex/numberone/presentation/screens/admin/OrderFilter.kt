/*
 * Order filter options, each storing an Arabic text key.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.core.localization.tr

enum class OrderFilter(private val labelKey: String) {
    ACTION("يحتاج قرارك"), WAITING("بانتظار العميل"), APPROVED("معتمد"), REJECTED("مرفوض"), ALL("الكل"),
    SUBSCRIPTIONS("الاشتراكات");
    /**
     * label runs tr on labelKey at every read and caches nothing.
     */
    val label get() = labelKey.tr()
}
