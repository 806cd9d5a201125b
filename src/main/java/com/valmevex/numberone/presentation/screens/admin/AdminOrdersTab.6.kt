package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.model.AdminService
import com.valmevex.numberone.domain.model.AdminUser

/**
 * Dialog for assigning a subscription. It collects a user, a service, a phone number and a renewal
 * date, and calls onConfirm only after every check in the confirm handler passes.
 */
@Composable
private fun AssignSubscriptionDialog(
    users: List<AdminUser>,
    initialUser: AdminUser?,
    services: List<AdminService>,
    onDismiss: () -> Unit,
    onConfirm: (userId: String, serviceId: String, accessId: String, accessCode: String, renewalDate: String) -> Unit,
) {
    // remember has no key, so if initialUser changes after the first composition, the current
    // selection is kept rather than reset.
    var selectedUser by remember { mutableStateOf(initialUser) }
    var selectedService by remember { mutableStateOf<AdminService?>(null) }
    var phoneText by remember { mutableStateOf("") }
    var pinText by remember { mutableStateOf("") }
    var dateText by remember { mutableStateOf("") }
    var errorText by remember { mutableStateOf<String?>(null) }
    // The date message is kept apart from errorText so it can appear under the date field instead
    // of below the form.
    var dateError by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("تعيين اشتراك")) },
        text = {
            Column(
                modifier =
                    Modifier
                        .verticalScroll(rememberScrollState())
                        .imePadding(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                PickerField(
                    label = tr("المستخدم"),
                    selected = selectedUser,
                    items = users,
                    itemLabel = { it.email ?: it.userId },
                    onSelect = {
                        selectedUser = it
                        errorText = null
                    },
                    placeholder = tr("اختر مستخدماً"),
                    // A user handed in from outside stays fixed
                    enabled = initialUser == null,
                )
                PickerField(
                    label = tr("الخدمة"),
                    selected = selectedService,
                    items = services,
                    itemLabel = { service ->
                        listOf(service.name, service.country)
                            .filter { value -> value.isNotBlank() }
                            .joinToString(" • ") +
                            " — " +
                            formatAmount(service.price) +
                            " USDT"
                    },
                    onSelect = {
                        selectedService = it
                        errorText = null
                    },
                    placeholder = tr("اختر خدمة"),
                )
                // Editing clears the general error so a stale message does not stay after the user
                // responds to it.
                OutlinedTextField(
                    value = phoneText,
                    onValueChange = {
                        phoneText = it
                        errorText = null
                    },
                    label = { Text(tr("رقم هاتف المعرّف")) },
                    singleLine = true,
                    textStyle = ltrTextStyle(),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Editing the date clears both the date error and the general error.
                OutlinedTextField(
                    value = dateText,
                    onValueChange = {
                        dateText = it
                        dateError = null
                        errorText = null
                    },
                    label = { Text(tr("آخر تاريخ تجديد")) },
                    singleLine = true,
                    textStyle = ltrTextStyle(),
                    modifier = Modifier.fillMaxWidth(),
                    isError = dateError != null,
                    supportingText = { dateError?.let { msg -> Text(msg) } },
                )
                errorText?.let { msg ->
                    Text(
                        text = msg,
                        color = dangerColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val error = dateError(dateText, monthFirst = false)
                    when {
                        // The checks stop at the first failure, so only one message shows at a
                        // time. The date is parsed before any check, but its error is only applied
                        // once the earlier checks pass.
                        selectedUser == null -> {
                            errorText = tr("اختر المستخدم")
                        }
                        selectedService == null -> {
                            errorText = tr("اختر الخدمة")
                        }
                        phoneText.isBlank() -> {
                            errorText = tr("رقم الهاتف مطلوب")
                        }
                        pinText.isBlank() -> {
                            errorText = tr("رمز الوصول مطلوب")
                        }
                        // A date failure goes to dateError, which marks the date field itself.
                        error != null -> {
                            dateError = error
                        }
                        else -> {
                            // The checks above ensure both selections are non-null here. Text is
                            // trimmed only when passed on, and the blank checks run on the raw
                            // text.
                            onConfirm(
                                selectedUser!!.userId,
                                selectedService!!.id,
                                phoneText.trim(),
                                pinText.trim(),
                                dateText.trim(),
                            )
                        }
                    }
                },
            ) {
                Text(tr("تعيين"))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(tr("إلغاء"))
            }
        },
    )
}
