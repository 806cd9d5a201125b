package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.model.AdminService
import com.valmevex.numberone.domain.model.AdminUser
import com.valmevex.numberone.presentation.util.TxidConflict

@Composable
private fun ApproveOrderDialog(
    approving: Boolean,
    approvePhone: MutableState<String>,
    approvePhoneError: MutableState<String?>,
    approveOrderDate: MutableState<String>,
    approveDateError: MutableState<String?>,
    approveTxidConflict: TxidConflict,
    approveTxidError: MutableState<String?>,
    onDismiss: () -> Unit,
    onConfirm: (phone: String, orderDate: String) -> Unit
) {
    // No system back / outside-tap dismiss while approving.
    AlertDialog(
        onDismissRequest = { if (!approving) onDismiss() },
        title = { Text(approveTitleLambda()) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    approveTextLambda(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
                // Typing clears this field's own error, so it stays shown only until the next
                // edit.
                OutlinedTextField(
                    value = approvePhone.value,
                    onValueChange = { approvePhone.value = it; approvePhoneError.value = null },
                    label = { Text(approvePhoneLabelLambda()) },
                    singleLine = true, isError = approvePhoneError.value != null,
                    supportingText = approvePhoneError.value?.let { { Text(it) } },
                    modifier = Modifier.fillMaxWidth()
                )
                // Editing the date also clears the txid error. A blocking conflict sets that error
                // again on the next confirm, since the conflict check runs first.
                OutlinedTextField(
                    value = approveOrderDate.value,
                    onValueChange = { approveOrderDate.value = it; approveDateError.value = null; approveTxidError.value = null },
                    label = { Text(approveDateLabelLambda()) },
                    singleLine = true, isError = approveDateError.value != null,
                    supportingText = approveDateError.value?.let { { Text(it) } },
                    modifier = Modifier.fillMaxWidth()
                )
                TxidConflictBadge(approveTxidConflict)
                if (approveTxidError.value != null) {
                    Text(approveTxidError.value!!, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall)
                }
                // The progress row is shown only while approving. Back and outside taps are
                // ignored in that state, though both buttons stay visible.
                if (approving) {
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Text(approveLoadingMessageLambda(), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        },
        // Checks run in order: blocking txid conflict, phone, order date.
        confirmButton = {
            TextButton(onClick = {
                val dErr = dateError(approveOrderDate.value, orderDateOptional = false)
                when {
                    // Only the first failing check sets an error per tap. While the conflict is
                    // blocking, phone and date errors are never shown, and onConfirm is never
                    // reached.
                    approveTxidConflict.blocking -> approveTxidError.value =
                        tr("رقم المعاملة مستخدم في عملية أسبق أو معتمدة. لا يمكن اعتماد هذا الطلب.")
                    approvePhone.value.isBlank() -> approvePhoneError.value =
                        tr("رقم الهاتف مطلوب")
                    // The order date is mandatory.
                    dErr != null -> approveDateError.value = dErr
                    else -> onConfirm(approvePhone.value.trim(), approveOrderDate.value.trim())
                }
            }) { approveConfirmLabelLambda() }
        },
        dismissButton = { TextButton(onClick = onDismiss) { approveDismissLabelLambda() } }
    )
}

/**
 * Manual assign-subscription dialog.
 */
@Composable
fun AssignSubscriptionDialog(
    users: List<AdminUser>,
    services: List<AdminService>,
    preselectedUser: AdminUser? = null,
    onDismiss: () -> Unit,
    onConfirm: (uid: String, serviceId: String, phone: String, accessCode: String, orderDate: String) -> Unit
) {
    // Holds the whole AdminUser, not an id. A preselected user also disables the user dropdown, so
    // the choice can't be changed. remember has no key, so a later change of preselectedUser does
    // not reset this state.
    val uid = remember { mutableStateOf(preselectedUser) }
    val serviceId = remember { mutableStateOf<AdminService?>(null) }
    val phone = remember { mutableStateOf("") }
    // A fresh access code is generated once when the dialog is first shown.
    val accessCode = remember { mutableStateOf(newAccessCode()) }
    val orderDate = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val dateError = remember { mutableStateOf<String?>(null) }

    // Turning off the platform default width lets the dialog size itself rather than using the
    // platform's fixed dialog width.
    val properties = DialogProperties(
        usePlatformDefaultWidth = false
    )

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(assignSubscriptionTitleLambda()) },
        properties = properties,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both the shown label and each entry use the email when the name is blank. The
                // select prompt appears only when no user is chosen.
                Dropdown(tr(ArabicStrings.UsersTitle),
                    uid.value?.name?.ifBlank { uid.value?.email }
                        ?: tr(ArabicStrings.SelectUser), users.map { it.name.ifBlank { it.email } to it },
                    { uid.value = it }, enabled = preselectedUser == null)
                Dropdown(tr(ArabicStrings.ServicesTitle),
                    serviceId.value?.name ?: tr(ArabicStrings.SelectService),
                    services.map { it.name to it }, { serviceId.value = it })
                error.value?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        },
        confirmButton = {
            assignSubscriptionConfirm(onConfirm,
                orderDate,
                uid,
                error,
                serviceId,
                phone,
                accessCode,
                dateError)
        },
        dismissButton = { assignSubscriptionDismiss(onDismiss) }
    )
}
