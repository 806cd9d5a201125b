/*
 * Renders the referral screen, which explains the program, lets the user share their own invite
 * code and lets them enter a code received from someone else. buildReferralShareMessage turns the
 * user's code into share text, and both share buttons send that text through ACTION_SEND intents.
 * The screen reads loading, error, message and myReferralCode from EngagementViewModel. It calls
 * into the view model only to clear feedback, load the user's code and apply an entered code. The
 * own-code card fills in only once the load has set a non-blank code.
 */
package com.valmevex.numberone.presentation.screens.referrals

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.IconBadge
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.presentation.viewmodel.EngagementViewModel

/**
 * Puts the code in two places in the returned text: as a standalone line and as the ref query
 * value of the download link. trimIndent finds no common indent because the body lines start at
 * column zero, so it only drops the blank first and last lines that open and close the raw string.
 */
fun buildReferralShareMessage(code: String): String {
    return """
🎁 هدية خاصة لك في تطبيق Number One للأرقام الافتراضية والخاصة VIP!

✨ احصل على رقمك الفوري أو الخاص لتفعيل واتساب وتيليجرام وفيسبوك بأعلى جودة وأسرع وصول للأكواد.

🔑 استخدم كود الدعوة الخاص بي عند التسجيل:
👉 $code

📲 رابط تحميل التطبيق الرسمي:
https://app-download.example/?ref=$code

افتح الرابط وحمّل التطبيق، ثم أدخل الكود في قسم الإحالات والمكافآت! 🚀
""".trimIndent()
}

@Composable
fun ReferralsScreen(vm: EngagementViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    // Referral codes are Latin, so the input field is forced left-to-right
    val ltrStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
    // Held with remember, so the typed code survives recomposition but not a configuration change
    // such as rotation.
    var codeText by remember { mutableStateOf("") }
    // The Unit key runs this once when the screen enters composition, not on each recomposition.
    // Feedback is cleared before the code load starts, so the banner begins from a reset state
    // before the load reports anything.
    LaunchedEffect(Unit) { vm.clearFeedback(); vm.loadMyReferralCode() }
    NOScaffold(tr("الإحالات والمكافآت"), onBack) {
        // Shows the view model's loading, error and message state above the cards; the same
        // loading flag also disables the apply button further down.
        FeedbackBanner(vm.loading, vm.error, vm.message)

        NOCard {
            Text(tr("كيف يعمل نظام الإحالة؟"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(tr("١. انسخ كود الدعوة الخاص بك وشاركه مع أصدقائك."), style = MaterialTheme.typography.bodyMedium)
            Text(tr("٢. يسجّل صديقك ويدخل الكود في قسم الإحالات."), style = MaterialTheme.typography.bodyMedium)
            Text(tr("٣. تحصل على مكافأتك بعد تفعيل الكود."), style = MaterialTheme.typography.bodyMedium)
        }

        NOCard {
            SectionTitle(tr("المكافآت"), tr("تحصل على رصيد إضافي عند كل إحالة ناجحة."))
        }

        NOCard {
            Text(tr("ملاحظات"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(tr("لا يمكن استخدام كودك الخاص على حسابك."), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(tr("يمكن تفعيل كود إحالة واحد فقط لكل حساب."), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        NOCard {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconBadge(Icons.Filled.CardGiftcard, size = 46.dp)
                Column(Modifier.weight(1f)) {
                    Text(tr("🎁 شارك كودك واربح مكافآت!"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
                    Text(tr("كل صديق يسجّل بكودك يمنحك فرصة الحصول على مكافآت حصرية ورصيد إضافي."), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // The copy field and both share buttons stay hidden while myReferralCode is blank, for
            // example before loadMyReferralCode has filled it.
            if (vm.myReferralCode.isNotBlank()) {
                CopyField(tr("كود الدعوة الخاص بك • اضغط للنسخ"), vm.myReferralCode)

                Button(
                    onClick = {
                        val message = buildReferralShareMessage(vm.myReferralCode)
                        val shareIntent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, message) }
                        runCatching {
                            // runCatching swallows any exception thrown by startActivity, so a
                            // failed share leaves no visible result.
                            context.startActivity(Intent.createChooser(shareIntent, tr("مشاركة كود الدعوة")))
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    // A null content description marks the icon as decorative; the text beside it
                    // carries the meaning.
                    Icon(Icons.Filled.Share, null)
                    Spacer(Modifier.width(8.dp))
                    Text(tr("إرسال كود الدعوة للصديق"), fontWeight = FontWeight.Black)
                }

                OutlinedButton(
                    onClick = {
                        val message = buildReferralShareMessage(vm.myReferralCode)
                        val waIntent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; setPackage("com.whatsapp"); putExtra(Intent.EXTRA_TEXT, message) }
                        // Try WhatsApp, then WhatsApp Business, then the system chooser
                        runCatching { context.startActivity(waIntent) }.onFailure {
                            // setPackage limits an intent to one app, so startActivity throws when
                            // that app is not installed, and that failure is what moves the chain
                            // on to this second package.
                            val waBIntent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; setPackage("com.whatsapp.w4b"); putExtra(Intent.EXTRA_TEXT, message) }
                            runCatching { context.startActivity(waBIntent) }.onFailure {
                                val fallbackIntent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, message) }
                                // This last attempt drops setPackage, so any app that handles
                                // text/plain can be picked; a failure here is ignored, and the tap
                                // has no effect.
                                runCatching { context.startActivity(Intent.createChooser(fallbackIntent, tr("مشاركة كود الدعوة"))) }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Icon(Icons.Filled.Link, null)
                    Spacer(Modifier.width(8.dp))
                    Text(tr("مشاركة عبر واتساب مباشرة"), fontWeight = FontWeight.Bold)
                }
            }
        }

        NOCard {
            SectionTitle(tr("هل لديك كود إحالة من صديق؟"), tr("أدخل كود الدعوة هنا لتفعيله على حسابك فوراً."))
            OutlinedTextField(
                value = codeText,
                onValueChange = { codeText = it.uppercase() },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(tr("كود الإحالة")) },
                textStyle = ltrStyle
            )
            // Enabled only when the trimmed input has at least three characters and no request is
            // running; for example, " ab " trims to two characters and stays disabled. Disabling
            // during loading keeps a second tap from sending the code again. The trim applies only
            // to this check: applyReferralCode receives codeText as stored, with any surrounding
            // spaces.
            Button(
                enabled = codeText.trim().length >= 3 && !vm.loading,
                onClick = { vm.applyReferralCode(codeText) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(14.dp)
            ) { Text(tr("تفعيل الكود")) }
        }
    }
}
