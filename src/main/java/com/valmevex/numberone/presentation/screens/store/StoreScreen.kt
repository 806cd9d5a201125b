/*
 * Renders the store: a balance card, then either a three-step manual payment flow for a pending
 * order or one checkout card per service, with all data and actions coming from AppViewModel.
 * StoreScreen wraps StoreBody in a scaffold, and StoreBody asks for a single store load and keeps
 * the picked receipt file in local state. It passes that file, along with the transaction-hash
 * state, into PendingPaymentCard. Picking a receipt, typing or pasting a TXID, and submitting all
 * go back to the view model, and its pendingOrder decides which branch is shown.
 */
package com.valmevex.numberone.presentation.screens.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.ExpiryBadge
import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.IconBadge
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.components.NoticeBanner
import com.valmevex.numberone.core.components.PaymentStepHeader
import com.valmevex.numberone.core.components.CopyRow
import com.valmevex.numberone.core.components.WarningStrip
import com.valmevex.numberone.core.components.ReceiptDropZone
import com.valmevex.numberone.core.components.ReceiptPreviewCard
import com.valmevex.numberone.core.components.rememberReceiptPicker
import com.valmevex.numberone.core.components.isValidTxId
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.util.ReceiptFile
import com.valmevex.numberone.data.remote.SupabaseWalletDataSource
import com.valmevex.numberone.domain.model.PaymentOrderCreation
import com.valmevex.numberone.presentation.screens.purchase.CheckoutScreen
import com.valmevex.numberone.presentation.viewmodel.AppViewModel

import java.util.Locale

/** Standalone Store screen. */
@Composable
fun StoreScreen(vm: AppViewModel, onBack: () -> Unit, onComplete: (() -> Unit)? = null) {
    // onComplete is only forwarded to the checkout cards inside StoreBody; this wrapper adds the
    // title and back action.
    NOScaffold(tr("المتجر"), onBack) { StoreBody(vm, onComplete) }
}

/**
 * Store section: balance card, then either the pending payment steps or the
 * service checkout cards.
 */
@Composable
fun ColumnScope.StoreBody(vm: AppViewModel, onComplete: (() -> Unit)? = null) {
    // Load the store once, as soon as no load is in progress.
    val requested = remember { mutableStateOf(false) }
    // Keying on vm.loading restarts the effect each time loading flips. If a load is already
    // running when the screen opens, the call is deferred until loading becomes false rather than
    // being skipped.
    LaunchedEffect(vm.loading) {
        if (!vm.loading && !requested.value) {
            // The flag is set before calling loadStore so the load that call starts cannot trigger
            // a second request when loading later returns to false. The flag lasts only as long as
            // this composition.
            requested.value = true
            vm.loadStore()
        }
    }

    // The safety-tips card is shown above everything else, regardless of store state or pending
    // order.
    NOCard(content = ComposableSingletonsStoreScreen.numberSafetyTipsCard)
    // Holds the receipt picked for the current pending order. It is null until the picker
    // succeeds, and a picker error is routed to vm.fail instead of touching this state.
    val receipt = remember { mutableStateOf<ReceiptFile?>(null) }
    val pickReceipt = rememberReceiptPicker(
        onPicked = { receipt.value = it },
        onError = { vm.fail(it) },
    )

    NOCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconBadge(Icons.Filled.AccountBalanceWallet)
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    tr("رصيدك"),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    ltr("%.2f USDT".format(Locale.US, vm.wallet.balance)),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black,
                )
            }
        }
        SectionTitle(
            tr("الباقات والأرقام الخاصة"),
            tr("ادفع من رصيدك فوراً، أو حوّل USDT عبر شبكة BEP20 وأرسل الإيصال."),
        )
    }

    // Shows loading, error and message state above the order or service list. The same state is
    // repeated after the list.
    FeedbackBanner(vm.loading, vm.error, vm.message)

    val pending = vm.pendingOrder
    // A pending order replaces the service list entirely, so no new purchase can be started until
    // it is submitted or cancelled.
    if (pending != null) {
        PendingPaymentCard(
            creation = pending,
            txHash = vm.txHash,
            onTxHashChange = vm::setTxHash,
            busy = vm.loading,
            error = vm.error,
            file = receipt.value,
            onPickReceipt = pickReceipt,
            onSubmit = { receipt.value?.let { vm.submitManualOrder(it.bytes, it.mimeType, it.extension) } },
            onClearReceipt = { receipt.value = null },
        )
        OutlinedButton(
            onClick = {
                receipt.value = null
                vm.cancelPendingOrder()
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("إلغاء الطلب") }
    } else {
        // Requiring !vm.loading prevents the empty message from flashing while services are still
        // being fetched.
        if (vm.services.isEmpty() && !vm.loading) {
            EmptyState(tr("لا توجد خدمات متاحة حالياً. حاول لاحقاً."))
        }
        vm.services.forEach { service ->
            CheckoutScreen(
                service,
                !vm.loading,
                { svc, reqs -> vm.buy(svc, reqs) },
                { svc, reqs ->
                    receipt.value = null
                    // The old receipt is cleared before the manual order is created, so the new
                    // pending order always starts at the drop zone.
                    vm.createManualOrder(svc, reqs)
                },
                vm.wallet.balance,
                onComplete,
            )
        }
    }

    FeedbackBanner(vm.loading, vm.error, vm.message)
}

/**
 * Draws the three payment steps for a pending manual order: amount and address to send, TXID
 * entry, and receipt upload. Submission becomes possible only once the trimmed TXID passes
 * isValidTxId and a file is present.
 */
@Composable
private fun PendingPaymentCard(
    creation: PaymentOrderCreation,
    txHash: String,
    onTxHashChange: (String) -> Unit,
    busy: Boolean,
    error: String?,
    file: ReceiptFile?,
    onPickReceipt: () -> Unit,
    onSubmit: () -> Unit,
    onClearReceipt: () -> Unit,
) {
    // Live deposit config fetched on first composition; its address is the
    // fallback when the order carries no wallet address.
    val liveCfg = remember {
        // Starts from a default config so the card can render before the fetch completes.
        mutableStateOf(
            SupabaseWalletDataSource.LiveDepositConfig()
        )
    }
    LaunchedEffect(Unit) {
        // Unit as the key means the fetch runs once each time this card enters composition, and
        // its result then replaces the default.
        liveCfg.value = SupabaseWalletDataSource().getLiveDepositConfig()
    }
    // The order's own address wins. Only if it is blank is the live config used, and a null config
    // address ends up as an empty string.
    val effectivePaymentAddress = creation.walletAddress.ifBlank {
        liveCfg.value.usdtAddress.orEmpty()
    }
    val clipboard = LocalClipboardManager.current
    val trimmed = txHash.trim()
    // Empty input is not flagged as an error, but it still leaves canSubmit false. For example, ""
    // gives txInvalid false and canSubmit false.
    val txInvalid = trimmed.isNotEmpty() && !isValidTxId(trimmed)
    val canSubmit = isValidTxId(trimmed)

    // STEP 1 — Send the exact amount
    NOCard {
        PaymentStepHeader(1, tr("حوّل المبلغ"), creation.serviceName, done = false)
        ExpiryBadge(creation.expiresAt)
        WarningStrip(
            trf("حوّل المبلغ بالضبط وعبر شبكة {0} فقط. أي شبكة أخرى قد تضيع أموالك.", creation.network),
        )
        // The displayed value carries the currency, but the copied value is the bare number. A
        // price of 10.5 shows as "10.50 USDT" when the currency is USDT and copies as "10.50".
        CopyRow(
            trf("المبلغ المطلوب ({0})", creation.currency),
            ltr("${"%.2f".format(Locale.US, creation.price)} ${creation.currency}"),
            copyValue = "%.2f".format(Locale.US, creation.price),
            uppercase = true,
        )
        CopyRow(tr("الشبكة"), creation.network)
        CopyRow(
            tr("عنوان التحويل"),
            effectivePaymentAddress,
            mono = true,
        )
        CopyRow(tr("رقم الطلب"), creation.orderId, mono = true)
    }

    // STEP 2 — Enter the transaction ID
    NOCard {
        // This is true exactly when the trimmed input is non-empty and valid, which is the same
        // condition as canSubmit.
        PaymentStepHeader(2, tr("أدخل رقم المعاملة"), tr("الصق TXID بعد إتمام التحويل"), done = trimmed.isNotEmpty() && !txInvalid)
        OutlinedTextField(
            value = txHash,
            onValueChange = onTxHashChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr),
            label = { Text(tr("رقم المعاملة (TXID)")) },
            trailingIcon = {
                IconButton(onClick = {
                    clipboard.getText()?.text?.let { onTxHashChange(it.trim()) }
                }) { Icon(Icons.Filled.ContentPaste, contentDescription = tr("لصق")) }
            },
            supportingText = {
                val clean = trimmed.removePrefix("0x").removePrefix("0X")
                Text(
                    if (txInvalid) tr("يجب أن يتكوّن من 64 خانة (أرقام وحروف a-f)")
                    else ltr(clean.length.toString()) + " / 64"
                )
            },
            isError = txInvalid,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            shape = RoundedCornerShape(16.dp),
        )
    }

    // STEP 3 — Upload the receipt
    NOCard {
        PaymentStepHeader(3, tr("ارفع إيصال التحويل"), tr("لقطة شاشة واضحة تُظهر المبلغ والعنوان"), done = false)
        if (file == null) {
            // The drop zone is disabled while a request is in flight so the file cannot change
            // mid-submit.
            ReceiptDropZone(onPick = onPickReceipt, enabled = !busy)
        } else {
            ReceiptPreviewCard(
                file = file,
                busy = busy,
                canSubmit = canSubmit,
                submitLabel = tr("إرسال إثبات الدفع"),
                onSubmit = onSubmit,
                onPickOther = onPickReceipt,
                onClear = onClearReceipt,
                disableReason = if (isValidTxId(trimmed)) null else tr("أدخل رقم معاملة صالحاً (الخطوة 2) لتفعيل الإرسال."),
            )
            // A submit error is only shown once a file is selected, because it sits inside the
            // preview branch.
            if (error != null) NoticeBanner(error, isError = true)
        }
    }
}
