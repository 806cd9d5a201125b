package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties
import com.valmevex.numberone.domain.model.AdminSubscription
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.presentation.util.TxidConflict
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

// Sends the subscription SMS only when both fields are filled in, then closes the
// SMS dialog and clears the second field.
private fun onSendSubscriptionSms(
    viewModel: AdminViewModel,
    subscription: AdminSubscription,
    smsRecipient: MutableState<String>,
    smsText: MutableState<String>,
    showSmsDialog: MutableState<Boolean>
) {
    // Whitespace-only input counts as empty. In that case nothing is sent and the dialog stays
    // open.
    if (smsRecipient.value.isNotBlank() && smsText.value.isNotBlank()) {
        viewModel.sendSubscriptionSms(subscription.id, smsRecipient.value, smsText.value)
        showSmsDialog.value = false
        // The recipient is kept, so the next message goes to the same number; only the text is
        // reset.
        smsText.value = ""
    }
}

// Dialog state is keyed on the order id so it resets when another order is shown.
@Composable
fun ApproveOrderDialog(
    order: Order,
    email: String,
    conflict: TxidConflict,
    onDismiss: () -> Unit,
    onConfirm: (phone: String, message: String) -> Unit
) {
    // A null phone number prefills as an empty string, so the field always holds text.
    val phone    = remember(order.id) { mutableStateOf(order.phoneNumber ?: "") }
    val message  = remember(order.id) { mutableStateOf("") }
    val phoneErr = remember(order.id) { mutableStateOf<String?>(null) }
    val msgErr   = remember(order.id) { mutableStateOf<String?>(null) }
    val txidErr  = remember(order.id) { mutableStateOf<String?>(null) }

    // Turning off usePlatformDefaultWidth lets the dialog width follow its content instead of the
    // platform's fixed default.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Approve Order") },
        text = {
            ApproveOrderDialogContent(conflict, phone, phoneErr, txidErr, message, msgErr, order, email)
        },
        confirmButton = {
            ApproveOrderConfirmButton(message, conflict, txidErr, phone, phoneErr, msgErr, onConfirm)
        },
        dismissButton = {
            ApproveOrderDismissButton(onDismiss)
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
