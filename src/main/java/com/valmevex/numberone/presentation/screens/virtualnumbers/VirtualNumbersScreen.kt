/*
 * Runs the one-time number screen: the catalog loads on entry, picking both a service and a
 * country fetches a quote, and the operator card prices each operator from it. Buying, polling,
 * cancelling and asking for another SMS all go through act, which runs one call at a time and
 * replaces the shown order with the result. State lives in remembered holders, several lent to
 * helpers that write into them. While an open order lacks a code a one-second clock drives its
 * countdown, resuming the screen polls it again, and two bottom sheets filter the catalog for the
 * pickers.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.EmptyState
import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.NOButton
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOTopBar
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.core.util.flagEmoji
import com.valmevex.numberone.core.util.parseInstantOrNull
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.VirtualNumberCatalog
import com.valmevex.numberone.domain.model.VirtualNumberCountry
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.model.VirtualNumberQuote
import com.valmevex.numberone.domain.model.VirtualNumberService
import com.valmevex.numberone.domain.repository.VirtualNumberRepository
import com.valmevex.numberone.presentation.viewmodel.AppViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Lowercase names handed unchanged to every row of the service sheet; the screen itself does not
 * read them.
 */
private val POPULAR_SERVICES = listOf("whatsapp", "telegram", "facebook", "instagram", "google", "tiktok")

/** Instant one-time numbers: pick service and country, compare operators, buy, read the SMS. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VirtualNumbersScreen(appViewModel: AppViewModel, onBack: () -> Unit, onOpenWallet: () -> Unit) {
    val vm = appViewModel
    val repository = AppContainer.virtualNumberRepository
    val scope = rememberCoroutineScope()
    // isRefreshing is written by refreshVirtualNumbers and also disables the refresh icon and
    // holds back the catalog error text while a load runs.
    val isRefreshing = remember { mutableStateOf(false) }
    val catalog = remember { mutableStateOf<VirtualNumberCatalog?>(null) }
    val selectedCountry = remember { mutableStateOf<VirtualNumberCountry?>(null) }
    val selectedService = remember { mutableStateOf<VirtualNumberService?>(null) }
    val quote = remember { mutableStateOf<VirtualNumberQuote?>(null) }
    val order = remember { mutableStateOf<VirtualNumberOrder?>(null) }
    // The string auto is a sentinel for the first operator in sorted order; any other value must
    // equal an operator name, or no operator is chosen and the buy block is not shown.
    val selectedOperator = remember { mutableStateOf<String?>("auto") }
    // pendingRequestId is lent to purchaseVirtualNumber and set back to null after a successful
    // purchase and on every change of country or service.
    val pendingRequestId = remember { mutableStateOf<String?>(null) }
    val countrySheetOpen = remember { mutableStateOf(false) }
    val countrySearch = remember { mutableStateOf("") }
    val serviceSheetOpen = remember { mutableStateOf(false) }
    val serviceSearch = remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // hiddenId holds the activationId of an order the user hid; its card shows again once the
    // shown order has another id or a purchase clears it.
    var hiddenId by remember { mutableStateOf<String?>(null) }

    // Launched in the composition scope, so a load still running is cancelled when the screen
    // leaves.
    fun refresh() = scope.launch {
        refreshVirtualNumbers(vm, repository, isRefreshing, catalog, selectedCountry, selectedService, quote, order)
    }

    /** Runs one order call at a time; the returned order replaces the shown one. */
    fun act(done: String?, after: () -> Unit = {}, task: suspend () -> Result<VirtualNumberOrder>) {
        // A call made while another is running is dropped, not queued.
        if (busy) return
        scope.launch {
            // Both banners are cleared first so only this call's outcome is shown; a null done
            // leaves no success message, and after runs only on success once the new order is in
            // place.
            busy = true; error = null; message = null
            task().onSuccess { order.value = it; message = done; after() }
                .onFailure { error = ErrorMapper.toUserMessage(it) }
            busy = false
        }
    }

    // Loads the catalog once when the screen enters composition; the refresh icon calls the same
    // function later.
    LaunchedEffect(Unit) { refresh() }
    // Keyed on both selections, so changing either cancels a quote request still running and
    // starts again.
    LaunchedEffect(selectedCountry.value, selectedService.value) {
        val country = selectedCountry.value
        val service = selectedService.value
        // Clearing quote hides the operator card until the new quote arrives, and the operator and
        // pending request return to their defaults for the new pair; nothing is fetched until both
        // are picked.
        quote.value = null
        selectedOperator.value = "auto"
        pendingRequestId.value = null
        if (country != null && service != null) {
            repository.quote(country.countryCode, service.code)
                .onSuccess { quote.value = it }
                .onFailure { error = ErrorMapper.toUserMessage(it) }
        }
    }
    // Back from the app that sent the code: read the activation again.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            val current = order.value
            // Only an open order is polled; a closed one is left as is, and a failed poll is
            // dropped without setting error.
            if (event == Lifecycle.Event.ON_RESUME && current != null && isOpen(current)) {
                scope.launch { repository.poll(current.activationId).onSuccess { order.value = it } }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect must end in a dispose result; the one returned here comes from
        // RemoveObserverOnDispose, given the same owner and observer.
        RemoveObserverOnDispose(lifecycleOwner, observer)
    }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // waiting is true only for an open order with no code yet; example: status RECEIVED with a
    // blank smsCode still counts as waiting.
    val waiting = order.value?.let { isOpen(it) && it.smsCode.isNullOrBlank() } == true
    // Restarting on waiting starts the loop when an order begins waiting and cancels it when
    // waiting turns false, so now stops advancing once a code arrives or the order closes.
    LaunchedEffect(waiting) {
        while (waiting) {
            // now is read by OrderCard for the countdown and advances in one-second steps only
            // while this loop runs.
            now = System.currentTimeMillis()
            delay(1000)
        }
    }

    Scaffold(
        topBar = {
            NOTopBar(title = tr("الأرقام الافتراضية"), onBack = onBack, actions = {
                IconButton(onClick = { refresh() }, enabled = !isRefreshing.value) {
                    Icon(Icons.Filled.Refresh, contentDescription = tr("تحديث"))
                }
            })
        }
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item(content = VirtualNumbersScreenSingletons.instantNumbersHeader)
            item {
                NOCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(tr("رصيدك المتاح"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                            Text(ltr("${formatAmount(vm.wallet.balance)} USDT"), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                        }
                        TextButton(onClick = onOpenWallet, content = VirtualNumbersScreenSingletons.walletTopUpLabel)
                    }
                }
            }
            item { FeedbackBanner(busy || isRefreshing.value, error, message) }

            val current = order.value
            // A hidden order stays hidden only while it is the shown order; any order with a
            // different activationId brings the card back.
            if (current != null && current.activationId != hiddenId) {
                // act is passed by reference, which drops its default for after, so every call
                // inside OrderCard passes the after lambda explicitly.
                item { OrderCard(current, now, busy, ::act, repository, vm) { hiddenId = current.activationId } }
            }

            item {
                NOCard {
                    SectionTitle(tr("اختر الخدمة والدولة"), tr("اختر الدولة والخدمة لعرض الأسعار المتاحة."))
                    // The error text shows only once loading has ended without a catalog; both
                    // picker buttons stay disabled while catalog is null.
                    if (catalog.value == null && !isRefreshing.value) {
                        Text(tr("تعذر تحميل كتالوج الأرقام"), color = MaterialTheme.colorScheme.error)
                    }
                    OutlinedButton(onClick = { serviceSheetOpen.value = true }, modifier = Modifier.fillMaxWidth(), enabled = catalog.value != null) {
                        Text(selectedService.value?.name ?: tr("اختر الخدمة"))
                    }
                    OutlinedButton(onClick = { countrySheetOpen.value = true }, modifier = Modifier.fillMaxWidth(), enabled = catalog.value != null) {
                        // trim removes the leading space when flagEmoji gives null, so a country
                        // without a flag shows just its name.
                        Text(selectedCountry.value?.let { "${flagEmoji(it.iso).orEmpty()} ${it.name}".trim() } ?: tr("اختر الدولة"))
                    }
                }
            }

            val q = quote.value
            val country = selectedCountry.value
            val service = selectedService.value
            if (q != null && country != null && service != null) {
                item {
                    // Sorting reruns whenever this item recomposes; under auto, chosen is whatever
                    // comes first in the comparator's order, and null when the list is empty.
                    val operators = q.operators.sortedWith(OperatorSuccessRateComparator())
                    // A named choice is looked up by exact name; if it matches none, chosen is
                    // null and the price and buy block below are skipped.
                    val chosen = if (selectedOperator.value == "auto") operators.firstOrNull() else operators.firstOrNull { it.name == selectedOperator.value }
                    NOCard {
                        SectionTitle(tr("اختر المشغّل"), tr("التلقائي يختار أعلى نسبة تسليم متاحة"))
                        if (operators.isEmpty()) {
                            EmptyState(tr("لا توجد أرقام متاحة لهذا الاختيار الآن. جرّب لاحقاً."))
                        } else {
                            OperatorRow(selectedOperator.value == "auto", { selectedOperator.value = "auto" }) {
                                VirtualNumbersScreenSingletons.autoDeliveryLabel()
                            }
                            operators.forEach { op ->
                                OperatorRow(selectedOperator.value == op.name, { selectedOperator.value = op.name }) {
                                    Column(Modifier.weight(1f)) {
                                        // successRate is rounded for display, e.g. 87.6 shows as
                                        // 88, and availableQty is shown as given.
                                        Text(trf("{0} • {1}% • {2} متاح", op.name, op.successRate.roundToInt(), op.availableQty))
                                    }
                                    // Each row shows the quote's finalPrice for that operator, the
                                    // same figure the buy block compares against the balance.
                                    Text(ltr("${formatAmount(q.finalPrice(op))} ${q.currency}"), fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                        if (chosen != null) {
                            val price = q.finalPrice(chosen)
                            Text(tr("سعرك") + ": " + ltr("${formatAmount(price)} ${q.currency}"), fontWeight = FontWeight.Black)
                            // The warning and top-up button appear only when the balance is below
                            // the chosen price; equal amounts pass, e.g. 2.50 against 2.50 shows
                            // no warning.
                            if (vm.wallet.balance < price) {
                                Text(tr("رصيدك الحالي لا يكفي لهذا الشراء."), color = MaterialTheme.colorScheme.error)
                                Button(onClick = onOpenWallet, modifier = Modifier.fillMaxWidth(), content = VirtualNumbersScreenSingletons.walletTopUpLabel)
                            }
                            NOButton(
                                tr("شراء رقم الآن"),
                                {
                                    // On success the pending request is dropped, hiddenId is
                                    // cleared so the new order shows, and the wallet is reloaded.
                                    act(tr("تم شراء الرقم وخصم المبلغ من المحفظة"), after = {
                                        pendingRequestId.value = null
                                        hiddenId = null
                                        vm.loadWallet()
                                    }) { purchaseVirtualNumber(repository, country, service, chosen, pendingRequestId, selectedOperator) }
                                },
                                enabled = !busy,
                            )
                        }
                    }
                }
            }
            item(content = VirtualNumbersScreenSingletons.finalPriceNote)
            item(content = VirtualNumbersScreenSingletons.guaranteeCard)
        }
    }

    // The sheet is composed only while the flag is true; dismissing clears it, and each row
    // receives the same flag and search holders.
    if (countrySheetOpen.value) {
        ModalBottomSheet(
            onDismissRequest = { countrySheetOpen.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        ) {
            SearchField(countrySearch, tr("اختر الدولة"), VirtualNumbersScreenSingletons.searchPlaceholder, VirtualNumbersScreenSingletons.searchIcon)
            // The query is trimmed and a blank one lists every country; example: " fr " becomes fr
            // and matches a countryCode of FR ignoring case, while dialCode is matched as typed.
            val query = countrySearch.value.trim()
            val countries = catalog.value?.countries.orEmpty().filter {
                query.isEmpty() || it.name.contains(query, ignoreCase = true) || it.dialCode.contains(query) || it.countryCode.contains(query, ignoreCase = true)
            }
            LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                if (countries.isEmpty()) item { EmptyState(tr("لا توجد نتائج مطابقة")) }
                // Rows are keyed by countryCode here and by service code in the other sheet, and
                // Compose requires keys to be unique within a list.
                items(
                    countries.size,
                    key = CountryListItemKey({ (it as VirtualNumberCountry).countryCode }, countries),
                    contentType = CountryListItemContentType(SearchNullContentType, countries),
                ) { index -> CountryListItemContent(index, countries, selectedCountry, countrySheetOpen, countrySearch) }
            }
        }
    }
    if (serviceSheetOpen.value) {
        ModalBottomSheet(
            onDismissRequest = { serviceSheetOpen.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        ) {
            SearchField(serviceSearch, tr("اختر الخدمة"), VirtualNumbersScreenSingletons.appSearchPlaceholder, VirtualNumbersScreenSingletons.searchIconAlt)
            val query = serviceSearch.value.trim()
            // Services match on name or code, both ignoring case; a blank query lists them all.
            val services = catalog.value?.services.orEmpty().filter {
                query.isEmpty() || it.name.contains(query, ignoreCase = true) || it.code.contains(query, ignoreCase = true)
            }
            LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                if (services.isEmpty()) item { EmptyState(tr("لا توجد خدمات مطابقة")) }
                items(
                    services.size,
                    key = SearchItemKey({ (it as VirtualNumberService).code }, services),
                    contentType = SearchItemContentType(SearchNullContentType, services),
                ) { index -> VirtualNumberItem(index, services, selectedService, serviceSheetOpen, serviceSearch, POPULAR_SERVICES) }
            }
        }
    }
}

/**
 * The status is uppercased first, so pending or Received count as open; every other status, an
 * empty one included, is closed.
 */
internal fun isOpen(order: VirtualNumberOrder): Boolean = order.status.uppercase() in setOf("PENDING", "RECEIVED")

@Composable
private fun OrderCard(
    order: VirtualNumberOrder,
    now: Long,
    busy: Boolean,
    act: (String?, () -> Unit, suspend () -> Result<VirtualNumberOrder>) -> Unit,
    repository: VirtualNumberRepository,
    vm: AppViewModel,
    onHide: () -> Unit,
) {
    // open decides both the waiting text and the buttons: the action row for an open order, the
    // hide button otherwise.
    val open = isOpen(order)
    NOCard {
        SectionTitle(tr("رقمك المؤقت"), order.status)
        CopyField(tr("رقمك • اضغط للنسخ"), order.phone)
        val code = order.smsCode
        // A present code is shown even on a closed order; the waiting text and countdown appear
        // only while the order is open and the code is blank.
        if (!code.isNullOrBlank()) {
            CopyField(tr("رمز التحقق"), code)
            order.smsText?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        } else if (open) {
            Text(tr("بانتظار وصول الرسالة…"), color = MaterialTheme.colorScheme.onSurfaceVariant)
            parseInstantOrNull(order.expiresAt)?.let { expires ->
                val left = ((expires.toEpochMilli() - now) / 1000).coerceAtLeast(0)
                // Locale.US keeps the digits Latin whatever the device locale.
                Text(String.format(Locale.US, tr("ينتهي خلال %02d:%02d"), left / 60, left % 60), fontWeight = FontWeight.SemiBold)
            }
        }
        if (open) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Polls the activation and replaces the shown order with the result.
                OutlinedButton(
                    onClick = { act(tr("تم تحديث الرسائل الواردة"), {}) { repository.poll(order.activationId) } },
                    modifier = Modifier.weight(1f),
                    enabled = !busy,
                    content = VirtualNumbersScreenSingletons.refreshMessagesLabel,
                )
                // Cancel is offered only before a code arrives, and the wallet reloads after it;
                // once a code is in, this button asks for another SMS with no success message.
                if (code.isNullOrBlank()) {
                    OutlinedButton(
                        onClick = { act(tr("تم إلغاء الرقم وتحديث الاسترداد إن وُجد"), { vm.loadWallet() }) { cancelVirtualNumberOrder(repository, order) } },
                        modifier = Modifier.weight(1f),
                        enabled = !busy,
                        content = VirtualNumbersScreenSingletons.cancelNumberLabel,
                    )
                } else {
                    OutlinedButton(
                        onClick = { act(null, {}) { requestNextSms(repository, order) } },
                        modifier = Modifier.weight(1f),
                        enabled = !busy,
                    ) { Text(tr("طلب كود جديد الآن (SMS)"), fontWeight = FontWeight.SemiBold) }
                }
            }
        } else {
            // A closed order can only be hidden; onHide records its activationId in hiddenId.
            TextButton(onClick = onHide, modifier = Modifier.fillMaxWidth(), content = VirtualNumbersScreenSingletons.hideRequestLabel)
        }
    }
}

@Composable
private fun OperatorRow(selected: Boolean, onSelect: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onSelect)
        content()
    }
}

@Composable
private fun SearchField(
    state: MutableState<String>,
    label: String,
    placeholder: @Composable () -> Unit,
    icon: @Composable () -> Unit,
) {
    // The field writes straight into the holder the screen owns, so the sheet's filter reads the
    // new text on the next recomposition.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        label = { Text(label) },
        placeholder = placeholder,
        leadingIcon = icon,
        singleLine = true,
    )
}
