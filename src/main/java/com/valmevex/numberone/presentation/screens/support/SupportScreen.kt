/*
 * Builds the support screen: one card with a heading and two full-width buttons that open the
 * Telegram and WhatsApp chats, then three more cards whose content comes from shared composable
 * lambdas. Both buttons only call into the support channel helpers, which show their own toast
 * when a link cannot be opened.
 */
package com.valmevex.numberone.presentation.screens.support

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.localization.tr

@Composable
fun SupportScreen(onBack: () -> Unit) {
    // The context is read here because the click lambdas run outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    NOScaffold(tr("الدعم والمساعدة"), onBack) {
        NOCard {
            SectionTitle(
                tr("نحن هنا لمساعدتك"),
                tr("للمساعدة في تسجيل الدخول أو الطلبات أو الإيداعات، يرجى التواصل مع فريق الدعم عبر قناة التواصل الرسمية التي زودك بها مسؤول الخدمة.")
            )
            Button(
                onClick = { openSupportTelegram(context) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(14.dp),
                content = ComposableSingletonsSupportScreen.telegramButton
            )
            // No preset text is passed, so the WhatsApp chat opens without a typed message.
            OutlinedButton(
                onClick = { openSupportWhatsApp(context) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(14.dp),
                content = ComposableSingletonsSupportScreen.whatsAppButton
            )
        }
        // These three cards take nothing from the screen; their content lambdas are fixed objects,
        // so they do not change with any state.
        NOCard(content = ComposableSingletonsSupportScreen.lambda_1632590335)
        NOCard(content = ComposableSingletonsSupportScreen.lambda_469863168)
        NOCard(content = ComposableSingletonsSupportScreen.lambda_1722650625)
    }
}
