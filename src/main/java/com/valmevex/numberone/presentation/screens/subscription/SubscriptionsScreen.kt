/*
 * Builds the subscriptions screen inside NOScaffold, reading loading, error, message and the
 * subscriptions list from the view model on each recomposition. A lookup card lets the user type a
 * subscription UUID, and each listed subscription offers its own details button. Both paths call
 * vm.loadSubscriptionById, and both are disabled while vm.loading is true. When the list is empty
 * only an empty state is shown.
 */
package com.valmevex.numberone.presentation.screens.subscription

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.ExpiryBadge
import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.NOButton
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.StatusChip
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.presentation.viewmodel.AppViewModel

@Composable
fun SubscriptionsScreen(
    vm: AppViewModel,
    onBack: () -> Unit,
    onSms: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onAccessCode: () -> Unit
) {
    // The typed UUID lives only in remember, so it survives recomposition but not a configuration
    // change or leaving the screen.
    var lookupUuid by remember { mutableStateOf("") }
    NOScaffold(tr("اشتراكاتي"), onBack) {
        FeedbackBanner(vm.loading, vm.error, vm.message)

        // Manual lookup of a subscription by its UUID.
        NOCard {
            SectionTitle(
                tr("جلب اشتراك بواسطة معرّف UUID"),
                tr("أدخل معرّف الاشتراك (UUID) لعرض تفاصيل رقمك مباشرة.")
            )
            OutlinedTextField(
                value = lookupUuid,
                onValueChange = { lookupUuid = it },
                label = { Text(tr("معرّف الاشتراك (UUID)")) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
            )
            // Enablement checks the trimmed text, but the untrimmed value is sent: "  " keeps the
            // button disabled, while " abc " enables it and passes " abc " as typed.
            NOButton(
                tr("عرض تفاصيل الاشتراك"),
                { vm.loadSubscriptionById(lookupUuid) },
                enabled = lookupUuid.trim().isNotBlank() && !vm.loading
            )
        }

        // The SMS inbox button sits in the non-empty branch, so it appears only when at least one
        // subscription exists.
        if (vm.subscriptions.isEmpty()) {
            EmptyState(tr("لا توجد اشتراكات نشطة حالياً"))
        } else {
            vm.subscriptions.forEach { subscription ->
                NOCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null service name falls back to a generic translated label, but a
                        // blank one is shown as is.
                        Text(
                            subscription.serviceName ?: tr("الاشتراك"),
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // No status chip is drawn for a null or blank status.
                        subscription.status?.takeIf { it.isNotBlank() }?.let { StatusChip(it) }
                    }
                    if (subscription.phoneNumber.isNotBlank()) CopyField(tr("الرقم"), subscription.phoneNumber)
                    // Without a non-blank id the card shows neither the UUID field nor the
                    // per-subscription details button.
                    subscription.id?.takeIf { it.isNotBlank() }?.let { uuid ->
                        CopyField(tr("معرّف الاشتراك (UUID)"), uuid)
                        OutlinedButton(
                            onClick = { vm.loadSubscriptionById(uuid) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !vm.loading,
                            shape = RoundedCornerShape(14.dp)
                        ) { Text(tr("عرض تفاصيل هذا الاشتراك")) }
                    }
                    // The badge is always rendered, whatever the expiry value is.
                    ExpiryBadge(subscription.expiryDate)
                    // The latest code is shown only when it is non-null and non-blank.
                    subscription.latestOtp?.takeIf { it.isNotBlank() }?.let {
                        CopyField(tr("آخر رمز تحقق"), it)
                    }
                }
            }
            NOButton(tr("فتح صندوق الرسائل"), onSms)
        }
    }
}
