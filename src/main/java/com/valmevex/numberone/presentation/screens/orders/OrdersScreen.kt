/*
 * Shows the user's purchase history as a list of cards and lets them act on each order through two
 * dialogs. OrdersScreen reloads history from AppViewModel on entry and renders one OrderCard per
 * order. It holds which order, if any, has its review dialog or receipt-upload dialog open.
 * OrderCard draws buttons only when the screen passes it a callback, so the screen alone decides
 * which actions each order offers. UploadReceiptDialog reads a picked image into a receipt off the
 * main path, checks the transaction ID through the view model, and hands both to AppViewModel for
 * submission.
 */
package com.valmevex.numberone.presentation.screens.orders

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.ExpiryBadge
import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.NoticeBanner
import com.valmevex.numberone.core.components.StatusChip
import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.formatDateTime
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.util.ReceiptFile
import com.valmevex.numberone.core.util.formatFileSize
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.presentation.components.OrderProgress
import com.valmevex.numberone.presentation.util.isWalletOrder
import com.valmevex.numberone.presentation.util.stage
import com.valmevex.numberone.presentation.util.waitingForCustomer
import com.valmevex.numberone.presentation.viewmodel.AppViewModel
import com.valmevex.numberone.presentation.viewmodel.EngagementViewModel
import kotlinx.coroutines.launch

/**
 * engagementVm is optional; when it is null, no order offers a review, and loading, error and
 * message come from vm alone.
 */
@Composable
fun OrdersScreen(
    vm: AppViewModel,
    engagementVm: EngagementViewModel? = null,
    onBack: () -> Unit
) {
    // Keyed on Unit, so history is reloaded once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { vm.loadHistory() }
    // Each of these holds the order whose dialog is open; null means that dialog is closed, so at
    // most one order per dialog is shown at a time.
    var uploadForOrder by remember { mutableStateOf<Order?>(null) }
    var reviewForOrder by remember { mutableStateOf<Order?>(null) }

    NOScaffold(title = tr("سجل المشتريات"), onBack = onBack) {
        // Loading is true if either view model is busy; for error and message, vm's value wins and
        // engagementVm's is used only when vm's is null.
        FeedbackBanner(vm.loading || (engagementVm?.loading == true), vm.error ?: engagementVm?.error, vm.message ?: engagementVm?.message)
        // The empty state is held back while loading, so an empty list during the first fetch does
        // not read as "no purchases".
        if (vm.history.isEmpty() && !vm.loading) {
            EmptyState(tr("لا توجد مشتريات بعد"))
        }
        vm.history.forEach { order ->
            // Receipt upload is offered only while the order is waiting for the customer.
            val needsReceipt = order.waitingForCustomer()
            // A null callback makes OrderCard omit that button. Review is offered when the
            // uppercased status is in the set, the order is not already reviewed, and engagementVm
            // exists; for example, status "delivered" becomes "DELIVERED" and qualifies.
            OrderCard(
                order = order,
                onUpload = if (needsReceipt) ({ uploadForOrder = order }) else null,
                onReview = if (order.status.uppercase() in setOf("COMPLETED", "APPROVED", "DELIVERED", "ACTIVE") && order.id !in (engagementVm?.reviewedOrderIds ?: emptySet()) && engagementVm != null) ({ reviewForOrder = order }) else null
            )
        }
    }

    // remember(order.id) resets rating to 5 and clears the comment whenever the dialog opens for a
    // different order.
    reviewForOrder?.let { order ->
        var rating by remember(order.id) { mutableStateOf(5) }
        var comment by remember(order.id) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { reviewForOrder = null },
            title = { Text(tr("قيّم الخدمة")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(order.serviceName.orEmpty().ifBlank { tr("طلب شراء") }, fontWeight = FontWeight.SemiBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        (1..5).forEach { value ->
                            OutlinedButton(onClick = { rating = value }, shape = RoundedCornerShape(10.dp)) {
                                // Stars fill up to the current rating: with rating 3, buttons 1 to
                                // 3 show a filled star in the primary color and 4 and 5 show an
                                // empty one.
                                Text((if (value <= rating) "★ " else "☆ ") + value, fontWeight = FontWeight.Bold, color = if (value <= rating) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                    // An edit that would push the text past 1000 characters is dropped whole, so
                    // pasting 20 characters into 990 leaves the comment unchanged.
                    OutlinedTextField(value = comment, onValueChange = { if (it.length <= 1000) comment = it }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("تعليقك (اختياري)")) }, maxLines = 4)
                }
            },
            confirmButton = {
                TextButton(onClick = { engagementVm?.submitOrderReview(order.id, rating, comment) { reviewForOrder = null } }, enabled = engagementVm?.loading != true) { Text(tr("إرسال")) }
            },
            dismissButton = { TextButton(onClick = { reviewForOrder = null }) { Text(tr("لاحقاً")) } }
        )
    }

    // Both closing and sending clear the state, which removes the dialog.
    uploadForOrder?.let { order ->
        UploadReceiptDialog(vm = vm, order = order, onDismiss = { uploadForOrder = null }, onSent = { uploadForOrder = null })
    }
}

@Composable
private fun OrderCard(order: Order, onUpload: (() -> Unit)?, onReview: (() -> Unit)? = null) {
    NOCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The title uses a non-blank service name, then the country name, then a generic
                // label.
                Text(order.serviceName?.takeIf { it.isNotBlank() } ?: order.countryName ?: tr("طلب شراء"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(formatDateTime(order.createdAt), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            StatusChip(order.status)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(ltr("${formatAmount(order.price)} USDT"), fontWeight = FontWeight.Bold)
            // A payment status chip appears only when a non-blank payment status exists.
            order.paymentStatus?.takeIf { it.isNotBlank() }?.let { StatusChip(it) }
        }
        // Wallet purchases show a paid note instead of the progress steps.
        if (order.isWalletOrder()) {
            Text(tr("دُفع من رصيد المحفظة"), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold, color = successColor())
        } else {
            OrderProgress(order.stage())
        }
        // Each optional detail is drawn only when present; text fields must also be non-blank,
        // while the expiry badge needs only a non-null time.
        order.phoneNumber?.takeIf { it.isNotBlank() }?.let { CopyField(tr("رقم الهاتف"), it) }
        order.smsCode?.takeIf { it.isNotBlank() }?.let { CopyField(tr("رمز التحقق"), it) }
        order.expiresAt?.let { ExpiryBadge(it) }
        order.rejectionReason?.takeIf { it.isNotBlank() }?.let { NoticeBanner(trf("سبب الرفض: {0}", it), isError = true) }
        // The hint under the button appears only together with it.
        if (onUpload != null) {
            Button(onClick = onUpload, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(14.dp)) {
                Text(tr("إرسال الإيصال ورقم المعاملة"), fontWeight = FontWeight.Bold)
            }
            Text(
                tr("أرسل صورة الإيصال ورقم المعاملة لبدء مراجعة الطلب."),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        onReview?.let {
            OutlinedButton(onClick = it, modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(14.dp), content = ComposableSingletonsOrdersScreen.rateOrderButtonText)
        }
    }
}

@Composable
private fun UploadReceiptDialog(vm: AppViewModel, order: Order, onDismiss: () -> Unit, onSent: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The transaction ID is Latin text, so its field is forced left-to-right regardless of the
    // surrounding layout direction.
    val ltrStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
    var txHash by remember(order.id) { mutableStateOf("") }
    var receipt by remember(order.id) { mutableStateOf<ReceiptFile?>(null) }
    var processing by remember(order.id) { mutableStateOf(false) }
    var pickError by remember(order.id) { mutableStateOf<String?>(null) }

    // A null uri means the user closed the picker, so nothing changes. Otherwise processing is set
    // and any earlier error cleared before the image is read in a coroutine tied to this dialog.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            processing = true
            pickError = null
            scope.launch {
                // prepareReceipt returns a Result: success replaces the receipt, and failure keeps
                // any earlier receipt and shows the failure's message or a fixed fallback.
                prepareReceipt(context, uri)
                    .onSuccess { receipt = it }
                    .onFailure { pickError = it.message ?: "تعذّر معالجة الصورة." }
                // Reset after both outcomes so the picker and confirm button become usable again.
                processing = false
            }
        }
    }

    // Recomputed on every recomposition, so validity follows each keystroke.
    val txValid = vm.isValidTxHash(txHash)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("إرسال الإيصال ورقم المعاملة")) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                Text(order.serviceName?.takeIf { it.isNotBlank() } ?: tr("طلب شراء"), fontWeight = FontWeight.SemiBold)
                Text(ltr("${formatAmount(order.price)} USDT"), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                Text(
                    tr("أرسل صورة إثبات الدفع ورقم المعاملة (TXID) لبدء مراجعة الطلب."),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                OutlinedTextField(
                    value = txHash,
                    onValueChange = { txHash = it },
                    label = { Text(tr("رقم المعاملة (TXID)")) },
                    supportingText = { Text(tr("الصق معرّف المعاملة، يُبدأ بـ 0x")) },
                    isError = txHash.isNotBlank() && !txValid,
                    singleLine = true,
                    textStyle = ltrStyle,
                    modifier = Modifier.fillMaxWidth()
                )
                // Picking is blocked while an image is being read or the view model is busy, and
                // only images are offered.
                OutlinedButton(
                    onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !processing && !vm.loading,
                    shape = RoundedCornerShape(14.dp)
                ) { Text(tr("صورة الإيصال (اختياري — صورة واحدة)"), fontWeight = FontWeight.Bold) }
                // While an image is being read, the progress line replaces the size of any earlier
                // receipt.
                if (processing) {
                    Text(tr("جارٍ قراءة الصورة…"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else receipt?.let {
                    // Shows the prepared byte count through formatFileSize rather than the
                    // original file's size.
                    Text(trf("تم اختيار الصورة ({0})", formatFileSize(it.bytes.size)), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold, color = successColor())
                }
                // A pick error shows alongside either of the lines above.
                pickError?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = dangerColor()) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    receipt?.takeIf { txValid }?.let {
                        // The hash is trimmed before sending. Validity was checked on the
                        // untrimmed text.
                        vm.submitReceiptForOrder(order.id, txHash.trim(), it.bytes, it.mimeType, it.extension)
                        // The dialog closes right after submission starts, without waiting for a
                        // result; anything submitReceiptForOrder sets in vm's loading, error or
                        // message appears in the screen's banner.
                        onSent()
                    }
                },
                // Requires a valid transaction ID and a selected receipt image.
                enabled = txValid && receipt != null && !processing && !vm.loading
            ) { Text(tr("إرسال الإيصال")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("إلغاء")) } }
    )
}
