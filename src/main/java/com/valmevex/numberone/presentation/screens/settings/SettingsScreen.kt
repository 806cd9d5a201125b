/*
 * Renders the account settings page: an account card, language and theme pickers, a safety note
 * and a logout button. Language and theme come from flows on the shared app preferences, and each
 * chip tap writes back through a coroutine, so the selection updates once the flow emits the new
 * value. The account ID shown for copying is loaded once from the user repository. It is separate
 * from the userId parameter.
 */
package com.valmevex.numberone.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.InitialAvatar
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit,
    userId: String? = null
) {
    // Chip clicks run outside composition, so the preference writes are launched in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()
    val appPreferences = AppContainer.appPreferences
    // Until the preference flows emit, the screen shows English and the "dark" theme as
    // placeholders.
    val language by appPreferences.appLanguage.collectAsState(initial = AppLanguage.ENGLISH)
    val theme by appPreferences.appTheme.collectAsState(initial = "dark")
    // An empty string means "not loaded or unavailable". A failed result or a null user both fold
    // to "" via getOrNull and orEmpty.
    var myUserId by remember { mutableStateOf("") }
    // The Unit key makes this fetch run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        myUserId = AppContainer.userRepository.getCurrentUser().getOrNull()?.id.orEmpty()
    }

    NOScaffold(title = tr("حسابي"), onBack = onBack) {
        NOCard {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The avatar and subtitle use the caller-supplied userId, which may differ from
                // myUserId or be null. When it is null, the subtitle shows a dash.
                InitialAvatar(name = userId, size = 56.dp)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(tr("حسابك على Number One"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(userId ?: "—", color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The copy field stays hidden until the repository lookup yields a non-blank ID.
            if (myUserId.isNotBlank()) {
                CopyField(tr("معرّف حسابك (ID)"), myUserId)
            }
        }
        NOCard {
            SectionTitle(tr("اللغة"), tr("تنطبق على القوائم والرسائل"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The two language chips are driven by one boolean, so exactly one of them is
                // always selected.
                FilterChip(selected = language.isArabic, onClick = { scope.launch { appPreferences.setLanguage(AppLanguage.ARABIC) } }, label = { Text("العربية") })
                FilterChip(selected = !language.isArabic, onClick = { scope.launch { appPreferences.setLanguage(AppLanguage.ENGLISH) } }, label = { Text("English") })
            }
        }
        NOCard {
            SectionTitle(tr("المظهر"), tr("اختر الوضع الأنسب لعينيك"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pair is the stored theme value and its label. If the stored theme is not
                // one of these three strings, no chip appears selected.
                listOf("system" to tr("حسب الجهاز"), "light" to tr("فاتح"), "dark" to tr("داكن")).forEach { (value, label) ->
                    FilterChip(selected = theme == value, onClick = { scope.launch { appPreferences.setTheme(value) } }, label = { Text(label) })
                }
            }
        }
        NOCard {
            Text(tr("إرشادات الأمان"), fontWeight = FontWeight.Bold)
            Text(tr("لا تشارك بيانات الدخول، عيّن pairing key قبل رفع بيانات عيوب الجهاز، وسجّل خروجك عند استخدام جهاز مشترك."), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        OutlinedButton(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
        ) {
            // The icon has no content description because the text beside it already labels the
            // button.
            Icon(Icons.Default.Logout, contentDescription = null)
            Text(tr("تسجيل الخروج"))
        }
    }
}
