/*
 * Shows the SMS inbox held by AppViewModel. SmsInboxScreen reads vm.sms, vm.loading and vm.error
 * on each recomposition. It draws a header with the message count, an empty state when there is
 * nothing to show, and then one SmsCard per message in list order. Each SmsCard pulls a
 * verification code out of its text once per text value and shows it twice: in a CodeHighlight box
 * and in a CopyField. Opening the screen and every change in the list's size call markSmsSeen.
 */
package com.valmevex.numberone.presentation.screens.sms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.IconBadge
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.formatDateTime
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.theme.NumberOneColors
import com.valmevex.numberone.domain.model.SmsMessage
import com.valmevex.numberone.presentation.viewmodel.AppViewModel

/**
 * The effect is keyed on the count only, so it reruns when messages are added or removed. It does
 * not rerun when the list is replaced by the same number of different messages.
 */
@Composable
fun SmsInboxScreen(vm: AppViewModel, onBack: () -> Unit) {
    // تعليم الرسائل كمقروءة عند فتح الصندوق وكلما تغيّر عددها
    LaunchedEffect(vm.sms.size) { vm.markSmsSeen() }
    NOScaffold(tr("الرسائل"), onBack) {
        FeedbackBanner(vm.loading, vm.error, null)

        // بطاقة رأسية
        NOCard {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconBadge(Icons.Filled.Sms, Modifier, MaterialTheme.colorScheme.primary, size = 48.dp)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(tr("صندوق الوارد"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    // trf puts the size into the {0} slot, so three messages give a subtitle
                    // beginning with "3". An empty list shows the hint string instead.
                    Text(
                        if (vm.sms.isEmpty()) tr("ستظهر هنا رموز التحقق فور وصولها")
                        else trf("{0} رسالة • اضغط على الرمز لنسخه", vm.sms.size),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // Both conditions are needed. While the first fetch is running with an empty list, only
        // the banner and header appear, not the empty-state message.
        if (vm.sms.isEmpty() && !vm.loading) {
            Column(
                Modifier.fillMaxWidth().padding(top = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                IconBadge(Icons.Filled.Sms, Modifier, MaterialTheme.colorScheme.primary, size = 72.dp)
                EmptyState(
                    tr("لا توجد رسائل بعد.\nافتح صفحة «اشتراكاتي» لعرض أرقامك الخاصة ورسائلها.")
                )
            }
        }

        // Every card is composed inside the scaffold's content in the order vm.sms holds. None is
        // composed lazily.
        vm.sms.forEach { SmsCard(it) }
    }
}

@Composable
private fun SmsCard(m: SmsMessage) {
    // أول رقم من 4 إلى 8 خانات في النص يُعتبر رمز التحقق
    val code = remember(m.messageText) {
        // The word boundaries require a standalone run of 4 to 8 digits. In "code 482913, valid 10
        // min" the result is "482913"; "10" is too short. A run of 11 digits has no boundary
        // inside it, so it yields nothing. Java's \d matches ASCII digits only by default.
        Regex("""\b\d{4,8}\b""").find(m.messageText)?.value
    }
    NOCard {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(GOLD_BRUSH),
                contentAlignment = Alignment.Center,
            ) {
                // The avatar letter is the first character of the trimmed sender, uppercased, so "
                // bank" shows "B". A blank sender falls back to "#".
                Text(m.sender.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "#",
                    color = NumberOneColors.Obsidian, fontWeight = FontWeight.Black)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // A blank sender name shows a translated fallback label rather than an empty
                // title.
                Text(m.sender.ifBlank { tr("رسالة") }, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall)
                Text(formatDateTime(m.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
        }

        // إبراز كود التحقق
        code?.let { CodeHighlight(it) }

        // نص الرسالة
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
        ) {
            Text(m.messageText, Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
        }

        // The copy field is shown only when the regex found a code, so messages without a code get
        // just the header and body.
        if (code != null) CopyField(tr("رمز التحقق"), code)
    }
}

/**
 * Renders the extracted code large and monospaced on a primary tint at 10% alpha with a 45% alpha
 * border. The label sits above the code.
 */
@Composable
private fun CodeHighlight(code: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.10f),
        border = BorderStroke(
            1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.45f)
        ),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(tr("رمز التحقق"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium)
            // spacedBy(4.dp) also applies around this spacer, so the label and the code end up 4 +
            // 2 + 4 = 10dp apart.
            Spacer(Modifier.height(2.dp))
            Text(
                code,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
    }
}

/**
 * Built once at top level and shared by every avatar. With Brush.linearGradient's default
 * endpoints, the three gold stops run diagonally across each 44dp circle.
 */
private val GOLD_BRUSH = Brush.linearGradient(
    listOf(NumberOneColors.GoldLight, NumberOneColors.GoldMid, NumberOneColors.GoldDeep)
)
