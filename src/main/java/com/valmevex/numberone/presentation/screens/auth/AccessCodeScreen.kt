/*
 * Renders the access-code sign-in screen: a back row, a card with a code field, status notices and
 * a verify button, and a follow-up button that appears once subscriptions exist. All state lives
 * in AppViewModel. The field writes through setAccessCode, and both the keyboard Done action and
 * the button call access(). The screen reads loading, error, message and subscriptions back on
 * each recomposition. Navigation stays with the caller through onBack and onDone.
 */
package com.valmevex.numberone.presentation.screens.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.theme.NumberOneColors
import com.valmevex.numberone.presentation.viewmodel.AppViewModel

/**
 * Holds no state of its own, so anything typed or any result survives only as long as the view
 * model does.
 */
@Composable
fun AccessCodeScreen(
    vm: AppViewModel,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // Resolves the colour set once and hands it to the shared auth helpers so the field, notices
    // and button match this screen.
    val palette = authPalette()

    // Order matters here. background comes before the inset paddings so the colour fills behind
    // the system bars. imePadding comes before verticalScroll so the scroll viewport shrinks when
    // the keyboard opens and the field can still be scrolled into view. The final padding sits
    // inside the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only calls onBack; the code, error and message in the view model are left as they
            // are.
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = tr("رجوع"),
                    tint = palette.onCard,
                )
            }

            // weight(1f) gives the title all the width left after the icon button, so long
            // translated titles wrap instead of pushing the row wider.
            Text(
                text = tr("الدخول برمز الوصول"),
                modifier = Modifier.weight(1f),
                color = palette.onCard,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            color = palette.card,
            contentColor = palette.onCard,
            shadowElevation = 14.dp,
            border = BorderStroke(1.dp, palette.fieldBorder.copy(alpha = 0.7f)),
        ) {
            Column(
                modifier = Modifier.padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Decorative badge. Its icon has a null contentDescription so screen readers skip
                // it, while the text field's own key icon carries the meaning.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(authHeaderBrush)
                        .border(1.dp, authAccentBrush, RoundedCornerShape(22.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.Key,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = NumberOneColors.Champagne,
                    )
                }

                Text(
                    text = tr("رمز الوصول"),
                    color = palette.onCard,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = tr("أدخل الرمز الذي يزودك به فريق الخدمة لعرض اشتراكك ورسائلك."),
                    color = palette.muted,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // The field is disabled while vm.loading is true, so the code cannot change
                // mid-request. The Done action calls the same vm.access() as the button below.
                AuthTextField(
                    p = palette,
                    label = tr("رمز الوصول"),
                    hint = tr("رمز الوصول"),
                    value = vm.accessCode,
                    onValueChange = vm::setAccessCode,
                    leadingIcon = Icons.Filled.Key,
                    enabled = !vm.loading,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { vm.access() }),
                )

                // The true flag marks the error style and false the plain message. Each notice is
                // shown only when its value is non-null, so both can appear together if the view
                // model sets both.
                vm.error?.let { AuthNotice(palette, it, true) }
                vm.message?.let { AuthNotice(palette, it, false) }

                // The loading flag is passed through, so the button can show progress while
                // access() is running.
                AuthPrimaryButton(
                    palette = palette,
                    text = tr("التحقق من الرمز"),
                    onClick = { vm.access() },
                    modifier = Modifier.fillMaxWidth(),
                    loading = vm.loading,
                )
            }
        }

        // This block is hidden while vm.subscriptions is empty. When a recomposition reads a
        // non-empty list after a successful access(), it shows a button that hands off through
        // onDone.
        if (vm.subscriptions.isNotEmpty()) {
            // A clickable Box is used instead of a stock button. Role.Button still reports it to
            // accessibility services as a button.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(palette.accentSoft)
                    .border(1.dp, authAccentBrush, RoundedCornerShape(18.dp))
                    .clickable(onClick = onDone, role = Role.Button),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = tr("عرض الاشتراك والرسائل"),
                    color = palette.accent,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
    }
}
