package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.ExpiryBadge
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.StatusChip
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.model.AdminSubscription
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

/**
 * Shows one subscription for admins, with an action that edits its alert title and note.
 */
@Composable
private fun SubscriptionCard(model: AdminViewModel, subscription: AdminSubscription) {
    NOCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // A null or blank serviceName falls back to the localized generic label.
                Text(
                    subscription.serviceName?.takeIf { it.isNotBlank() } ?: tr("اشتراك"),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // email — через emailFor() по userId, с customerEmail из самой записи.
                Text(
                    model.emailFor(subscription.userId, subscription.customerEmail),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            StatusChip(subscription.status)
        }
        // A blank number or id hides its copy field, so nothing empty gets copied.
        if (subscription.phoneNumber.isNotBlank()) {
            CopyField(tr("الرقم"), subscription.phoneNumber)
        }
        // subscription.id = UUID подписки.
        if (subscription.id.isNotBlank()) {
            CopyField(tr("معرّف الاشتراك (UUID)"), subscription.id)
        }
        ExpiryBadge(subscription.expiryDate)
        // A null or blank admin note shows no text at all.
        subscription.adminNote?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        // Состояние диалога и введённый текст привязаны к id подписки.
        val item = subscription
        // Keyed on the id, so a card recomposed for another subscription starts over with "Number
        // One" and an empty note. Dismissing leaves the typed text, and reopening for the same id
        // shows it again.
        var showDialog by remember(item.id) { mutableStateOf(false) }
        var title by remember(item.id) { mutableStateOf("Number One") }
        var note by remember(item.id) { mutableStateOf("") }
        // Disabled while the model is loading, so the dialog cannot be opened during a pending
        // request.
        OutlinedButton(
            onClick = { showDialog = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !model.loading,
        ) { Text(tr("تعديل المهلة والعنوان")) }

        if (showDialog) {
            AlertDialog(
                onDismissRequest = { showDialog = false },
                title = { Text(tr("تعديل المهلة")) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // This text is sent as universalMessage, and the note field below is sent
                        // as adminNote.
                        OutlinedTextField(
                            value = title,
                            onValueChange = { title = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(tr("عنوان المهلة")) },
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = note,
                            onValueChange = { note = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(tr("ملاحظة")) },
                            minLines = 2,
                        )
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        model.adjustAlert(item.id, adminNote = note, universalMessage = title) {
                            // The dialog closes only when adjustAlert invokes this callback.
                            // Pressing save alone does not close it.
                            showDialog = false
                        }
                    }) { Text(tr("حفظ")) }
                },
                dismissButton = { TextButton(onClick = { showDialog = false }) { Text(tr("إلغاء")) } },
            )
        }
    }
}
