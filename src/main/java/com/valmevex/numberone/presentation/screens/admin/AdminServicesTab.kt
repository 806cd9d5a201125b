/*
 * Renders the admin service catalogue as lazy-list items and provides the add/edit and delete
 * dialogs the caller shows in response. serviceItems reads services and loading from the view
 * model and emits an add button, an empty-state row and one card per service. Toggling a card's
 * switch calls vm.setServiceActive directly, while edit and delete are passed upward with the
 * service attached. The editor validates its fields locally and hands a ServiceDraft to onSave,
 * and the delete dialog only reports confirmation. While vm.loading is true, every button and
 * switch in the list is disabled.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.domain.model.AdminService
import com.valmevex.numberone.domain.model.ServiceDraft
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

/** إدارة كتالوج الخدمات (إضافة/تعديل/تفعيل/تعطيل). */
internal fun LazyListScope.serviceItems(
    vm: AdminViewModel,
    onAdd: () -> Unit,
    onEdit: (AdminService) -> Unit,
    onDelete: (AdminService) -> Unit,
) {
    // The add button is always the first item and is disabled while vm.loading is true.
    item {
        Button(
            onClick = onAdd,
            modifier = Modifier.fillMaxWidth(),
            enabled = !vm.loading,
            shape = RoundedCornerShape(14.dp),
            content = ComposableSingletonsAdminServicesTab.addServiceButton,
        )
    }
    // The empty state needs both an empty list and no request in progress, so during a fetch that
    // starts with no services only the add button shows.
    if (vm.services.isEmpty() && !vm.loading) {
        item(content = ComposableSingletonsAdminServicesTab.noServicesItem)
    }
    // Each id becomes a stable key so Compose keeps per-card state across list changes; two
    // services with the same id would give duplicate keys, which a lazy list rejects at runtime.
    items(vm.services, key = { "svc-${it.id}" }) { service ->
        val loading = vm.loading
        // Keyed on vm and service so the lambda is rebuilt when a refreshed list supplies a new
        // service instance; otherwise it would keep passing the old object to setServiceActive.
        val onToggle = remember(vm, service) {
            { active: Boolean -> vm.setServiceActive(service, active) }
        }
        // Same keying as onToggle: a changed service or callback gives a new lambda, and an
        // unchanged pair reuses the cached one.
        val onEditClick = remember(onEdit, service) { { onEdit(service) } }
        val onDeleteClick = remember(onDelete, service) { { onDelete(service) } }
        ServiceCard(service, loading, onToggle, onEditClick, onDeleteClick)
    }
}

/**
 * Stateless card: it only shows what the service holds and forwards every action through the
 * callbacks built in serviceItems.
 */
@Composable
private fun ServiceCard(
    service: AdminService,
    loading: Boolean,
    onToggle: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    NOCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all width the switch leaves, keeping the switch at
            // the row's end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    service.name,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // Blank parts are dropped before joining, e.g. country "Egypt" and code "EG" give
                // "Egypt • EG", only "Egypt" gives "Egypt", and both blank give "" so no subtitle
                // line is drawn.
                val sub = listOf(service.country, service.countryCode)
                    .filter { it.isNotBlank() }
                    .joinToString(" • ")
                if (sub.isNotEmpty()) {
                    Text(
                        sub,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The switch shows service.isActive from the model, so after a tap it changes only
            // once the view model publishes an updated service.
            Switch(
                checked = service.isActive,
                onCheckedChange = onToggle,
                enabled = !loading,
            )
        }
        // The price is formatted by formatAmount, suffixed with the USDT unit and passed through
        // ltr.
        Text(
            ltr(formatAmount(service.price) + " USDT"),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black,
        )
        // A null or blank description adds no text at all.
        service.description
            ?.takeIf { it.isNotBlank() }
            ?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        // The status label takes the remaining width so the edit and delete icons sit at the end;
        // its colour is successColor only for active services.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (service.isActive) {
                    tr("مفعّلة")
                } else {
                    tr("معطّلة")
                },
                modifier = Modifier.weight(1f),
                color = if (service.isActive) {
                    successColor()
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            IconButton(onClick = onEdit, enabled = !loading, content = ComposableSingletonsAdminServicesTab.editIcon)
            IconButton(onClick = onDelete, enabled = !loading, content = ComposableSingletonsAdminServicesTab.deleteIcon)
        }
    }
}

/**
 * نموذج إضافة/تعديل خدمة. `service == null` ⇒ إضافة، غير ذلك ⇒ تعديل.
 * يُرجع [ServiceDraft] عند الحفظ؛ التحقق محليّ (الاسم + سعر صحيح).
 */
@Composable
internal fun ServiceEditorDialog(
    service: AdminService?,
    onDismiss: () -> Unit,
    onSave: (ServiceDraft) -> Unit,
) {
    // All form state is keyed on service?.id: opening the dialog for another service or for a new
    // one resets every field, while recompositions for the same id keep what the admin has typed.
    val name = remember(service?.id) { mutableStateOf(service?.name ?: "") }
    val country = remember(service?.id) { mutableStateOf(service?.country ?: "") }
    val code = remember(service?.id) { mutableStateOf(service?.countryCode ?: "") }
    val price = remember(service?.id) {
        // When editing, the price field starts as the formatAmount text, and on save that text is
        // parsed again.
        mutableStateOf(service?.let { formatAmount(it.price) } ?: "")
    }
    val desc = remember(service?.id) { mutableStateOf(service?.description ?: "") }
    // New services start active; existing ones start with their current flag.
    val active = remember(service?.id) { mutableStateOf(service?.isActive ?: true) }
    // Only edits to the name or the price clear the error; changing other fields leaves it shown.
    val error = remember(service?.id) { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                if (service == null) {
                    tr("إضافة خدمة")
                } else {
                    tr("تعديل الخدمة")
                },
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .imePadding(),
            ) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = {
                        name.value = it
                        error.value = null
                    },
                    label = {
                        Text(tr("اسم الخدمة"))
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = country.value,
                    onValueChange = { country.value = it },
                    label = {
                        Text(tr("الدولة (اختياري)"))
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Input is cut to 8 characters, so pasting "ABCDEFGHIJ" keeps "ABCDEFGH".
                OutlinedTextField(
                    value = code.value,
                    onValueChange = { code.value = it.take(8) },
                    label = {
                        Text(tr("رمز الدولة"))
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = ltrTextStyle(),
                )
                // The decimal keyboard is only a hint; any text can still arrive and is checked on
                // save.
                OutlinedTextField(
                    value = price.value,
                    onValueChange = {
                        price.value = it
                        error.value = null
                    },
                    label = {
                        Text(tr("السعر (USDT)"))
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    textStyle = ltrTextStyle(),
                )
                OutlinedTextField(
                    value = desc.value,
                    onValueChange = { desc.value = it },
                    label = {
                        Text(tr("الوصف (اختياري)"))
                    },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        tr("مفعّلة للعملاء"),
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                    )
                    Switch(
                        checked = active.value,
                        onCheckedChange = {
                            active.value = it
                        },
                    )
                }
                // The validation message appears below the fields, and only after a save attempt
                // has failed.
                error.value?.let {
                    Text(
                        it,
                        color = dangerColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val p = price.value.trim().toDoubleOrNull()
                    when {
                        // The name is checked first, so a blank name with a bad price shows only
                        // the name error.
                        name.value.isBlank() -> {
                            error.value = tr("اسم الخدمة مطلوب")
                        }

                        p == null || p.isNaN() || p.isInfinite() || p < 0 -> {
                            error.value = tr("أدخل سعراً صحيحاً")
                        }

                        else -> {
                            // id is null when adding and the existing id when editing; all text
                            // fields are trimmed. The dialog never closes itself here, so
                            // dismissing after a save is left to the caller of onSave.
                            onSave(
                                ServiceDraft(
                                    id = service?.id,
                                    name = name.value.trim(),
                                    country = country.value.trim(),
                                    countryCode = code.value.trim(),
                                    price = p,
                                    description = desc.value.trim(),
                                    isActive = active.value,
                                ),
                            )
                        }
                    }
                },
                content = ComposableSingletonsAdminServicesTab.saveButton,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsAdminServicesTab.formCancelButton)
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    )
}

/**
 * Confirmation dialog whose message names the service and advises disabling it instead when
 * earlier orders refer to it. onConfirm carries no argument, so the caller must know which service
 * was chosen.
 */
@Composable
internal fun DeleteServiceDialog(
    service: AdminService,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                tr("حذف الخدمة نهائياً"),
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Text(
                trf("سيتم حذف «{0}» نهائياً. إن كانت مرتبطة بطلبات سابقة فعطّلها بدلاً من حذفها.", service.name),
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm, content = ComposableSingletonsAdminServicesTab.confirmDeleteButton)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsAdminServicesTab.deleteCancelButton)
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    )
}
