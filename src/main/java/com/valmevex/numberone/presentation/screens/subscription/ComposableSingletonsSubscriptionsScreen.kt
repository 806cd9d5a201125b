/*
 * Keeps two constant composable lambdas for the subscriptions screen as singleton fields: a
 * text-field label and a bold button caption, both passed through tr.
 */
package com.valmevex.numberone.presentation.screens.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.valmevex.numberone.core.localization.tr

internal object ComposableSingletonsSubscriptionsScreen {

    @JvmField
    val subscriptionIdLabel: @Composable () -> Unit = {
        Text(tr("معرّف الاشتراك (UUID)"))
    }

    /**
     * The RowScope receiver matches a button's content slot.
     */
    @JvmField
    val refreshSubscriptionButton: @Composable RowScope.() -> Unit = {
        Text(tr("تحديث بيانات الاشتراك"), fontWeight = FontWeight.Bold)
    }
}
