/*
 * Builds the admin console: a scrollable tab row with five sections (overview, orders and
 * subscriptions, ShamCash top-ups and deposits, services and prices, users and balances), backed
 * by one AdminViewModel that is created and loaded when the screen enters composition. Each tab's
 * rows come from a builder function called inside the LazyColumn. Those builders get the model
 * plus callbacks, and the callbacks only set local state holders. The dialogs at the end of
 * AdminScreen show while their holder is non-null or true; confirming calls the matching model
 * action and then clears the holder. Counts taken from the model's orders and top-ups label the
 * tabs and feed the overview, and a separate card sends notifications to all customers or to one.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.FeedbackBanner
import com.valmevex.numberone.core.components.NOButton
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NOTopBar
import com.valmevex.numberone.core.components.NoticeBanner
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.ReceiptViewerDialog
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.localization.trf
import com.valmevex.numberone.domain.model.AdminService
import com.valmevex.numberone.domain.model.AdminShamCashTopUp
import com.valmevex.numberone.domain.model.AdminSubscription
import com.valmevex.numberone.domain.model.AdminUser
import com.valmevex.numberone.domain.model.Order
import com.valmevex.numberone.domain.model.isOpenStatus
import com.valmevex.numberone.presentation.util.indexTxids
import com.valmevex.numberone.presentation.util.needsAdminAction
import com.valmevex.numberone.presentation.util.txidConflict
import com.valmevex.numberone.presentation.util.waitingForCustomer
import com.valmevex.numberone.presentation.viewmodel.AdminViewModel

/**
 * These values are positions in the label list built in the tab row, so their order must match it;
 * in the tab switch, any index not listed falls through to the users tab.
 */
const val TAB_OVERVIEW = 0
const val TAB_ORDERS = 1
const val TAB_SHAM = 2
const val TAB_SERVICES = 3
const val TAB_USERS = 4

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScreen(onBack: () -> Unit) {
    // Remembered without keys, so the model lives only as long as this composition; if the screen
    // leaves composition and comes back, a fresh model is built and loaded again.
    val model = remember { AdminViewModel() }

    // Keyed on Unit, so the initial load runs once per entry into composition; later reloads come
    // only from the refresh button.
    LaunchedEffect(Unit) {
        model.load()
    }

    // Plain remember rather than rememberSaveable, so the tab, filters and search text reset
    // whenever this composition is recreated; they do survive switching between tabs.
    var selectedTab by remember { mutableIntStateOf(TAB_OVERVIEW) }
    var orderFilter by remember { mutableStateOf(OrderFilter.ACTION) }
    var orderQuery by remember { mutableStateOf("") }
    var shamOpenOnly by remember { mutableStateOf(true) }
    var usersQuery by remember { mutableStateOf("") }

    // Each dialog holder below drives one dialog at the end of the screen: a non-null value (or
    // true) shows it, and resetting it hides it.
    var approvingOrder by remember { mutableStateOf<Order?>(null) }
    var rejectingOrder by remember { mutableStateOf<Order?>(null) }
    var rejectingTopUp by remember { mutableStateOf<AdminShamCashTopUp?>(null) }
    // Shared by two entry points: the orders tab clears assignUser before opening so no user is
    // preselected, while the user details dialog sets it to that user first.
    var showAssignDialog by remember { mutableStateOf(false) }
    var assignUser by remember { mutableStateOf<AdminUser?>(null) }
    var editingService by remember { mutableStateOf<AdminService?>(null) }
    var showServiceEditor by remember { mutableStateOf(false) }
    var deletingService by remember { mutableStateOf<AdminService?>(null) }
    var adjustingUser by remember { mutableStateOf<AdminUser?>(null) }
    var detailUser by remember { mutableStateOf<AdminUser?>(null) }
    var resettingSubscription by remember { mutableStateOf<AdminSubscription?>(null) }

    // Recomputed on every recomposition from the model's current order list; for example, three
    // orders needing admin action turn the orders tab label into its "(3)" form.
    val actionCount = model.orders.count { it.needsAdminAction() }
    val waitingCount = model.orders.count { it.waitingForCustomer() }
    // Open top-ups split by whether a receipt has been uploaded
    val shamReceiptCount = model.shamTopUps.count { isOpenStatus(it.status) && it.receiptPath != null }
    // With two open top-ups, one with an uploaded receipt and one without, both counts are 1; only
    // the receipt count appears on the tab label, while both go to the overview.
    val shamNoReceiptCount = model.shamTopUps.count { isOpenStatus(it.status) && it.receiptPath == null }
    // Keyed on both lists, so the index is rebuilt only when either list changes (keys compare by
    // equals); the same index feeds the orders tab and the conflict check in the approve dialog.
    val txids = remember(model.orders, model.deposits) { indexTxids(model.orders, model.deposits) }

    Scaffold(
        topBar = {
            NOTopBar(
                title = tr("لوحة الإدارة"),
                onBack = onBack,
                actions = {
                    IconButton(onClick = { model.load() }, enabled = !model.loading) {
                        // The button is disabled while a load is running, so repeated taps cannot
                        // start overlapping loads.
                        Icon(Icons.Rounded.Refresh, tr("تحديث"))
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            PrimaryScrollableTabRow(selectedTabIndex = selectedTab, edgePadding = 8.dp) {
                // A count suffix is added only when it is above zero; otherwise the plain label is
                // used, so the tab width does not carry a "(0)".
                listOf(
                    tr("نظرة عامة"),
                    if (actionCount > 0) trf("الطلبات والاشتراكات ({0})", actionCount) else tr("الطلبات والاشتراكات"),
                    if (shamReceiptCount > 0) trf("شام كاش والإيداعات ({0})", shamReceiptCount) else tr("شام كاش والإيداعات"),
                    tr("الخدمات والأسعار"),
                    tr("المستخدمون والأرصدة")
                ).forEachIndexed { index, label ->
                    Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(label, maxLines = 1) })
                }
            }

            // The banner column is composed only when there is something to show, so it takes no
            // vertical space when idle.
            if (model.loading || model.error != null || model.message != null || model.warning != null) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    FeedbackBanner(model.loading, model.error, model.message)
                    model.warning?.let { NoticeBanner(it, true) }
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                when (selectedTab) {
                    TAB_OVERVIEW -> {
                        // The trailing lambda lets overview cards switch tabs by passing one of
                        // the tab constants.
                        overviewItems(
                            model,
                            actionCount,
                            waitingCount,
                            shamReceiptCount,
                            shamNoReceiptCount
                        ) { selectedTab = it }
                        // A fixed key keeps the card's own remembered form state tied to this item
                        // inside the lazy list.
                        item(key = "admin-send-notif") { AdminSendNotificationCard(model) }
                    }
                    // Filter and query state is owned here rather than by the tab builder, so it
                    // persists when the admin switches tabs and comes back.
                    TAB_ORDERS -> orderItems(
                        model = model,
                        orderFilter = orderFilter,
                        onOrderFilterChange = { orderFilter = it },
                        orderQuery = orderQuery,
                        onOrderQueryChange = { orderQuery = it },
                        txids = txids,
                        onAssignClick = { assignUser = null; showAssignDialog = true },
                        onApproveOrder = { approvingOrder = it },
                        onRejectOrder = { rejectingOrder = it }
                    )
                    // Approving a top-up calls the model directly with the chosen amount and no
                    // confirmation dialog; only rejection goes through the reason dialog. The tab
                    // badge count is reused as openCount.
                    TAB_SHAM -> shamItems(
                        vm = model,
                        pendingOnly = shamOpenOnly,
                        openCount = shamReceiptCount,
                        onFilter = { shamOpenOnly = it },
                        onApprove = { topUp, amount -> model.approveShamCash(topUp.id, amount) },
                        onReject = { rejectingTopUp = it }
                    )
                    // Adding and editing share one editor dialog; a null editingService means the
                    // editor creates a new service.
                    TAB_SERVICES -> serviceItems(
                        vm = model,
                        onAdd = { editingService = null; showServiceEditor = true },
                        onEdit = { editingService = it; showServiceEditor = true },
                        onDelete = { deletingService = it }
                    )
                    else -> userItems(
                        vm = model,
                        query = usersQuery,
                        onQuery = { usersQuery = it },
                        onAdjust = { adjustingUser = it },
                        onDetails = { detailUser = it }
                    )
                }
            }
        }
    }

    // The customer email is resolved through the model from the user id and the order's own email,
    // and the conflict result flags a transaction id that is also used elsewhere in orders or
    // deposits.
    approvingOrder?.let { order ->
        val customer = model.emailFor(order.userId, order.customerEmail)
        val txConflict = txidConflict(order, txids)
        ApproveOrderDialog(
            order = order,
            customerEmail = customer,
            txConflict = txConflict,
            onDismiss = { approvingOrder = null },
            onConfirm = { phone, expiresAt -> model.approveOrder(order.id, phone, expiresAt); approvingOrder = null }
        )
    }
    rejectingOrder?.let { order ->
        ReasonDialog(
            title = tr("رفض الطلب"),
            onDismiss = { rejectingOrder = null },
            onConfirm = { reason -> model.rejectOrder(order.id, reason); rejectingOrder = null }
        )
    }
    // Only active services are offered, so inactive ones cannot be assigned from this dialog.
    if (showAssignDialog) {
        AssignSubscriptionDialog(
            users = model.users,
            services = model.services.filter { it.isActive },
            initialUser = assignUser,
            onDismiss = { showAssignDialog = false },
            onConfirm = { userId, serviceId, phone, password, expiresAt ->
                model.assignSubscription(userId, serviceId, phone, password, expiresAt)
                showAssignDialog = false
            }
        )
    }
    rejectingTopUp?.let { topUp ->
        ReasonDialog(
            title = tr("رفض الإيداع"),
            onDismiss = { rejectingTopUp = null },
            onConfirm = { reason -> model.rejectShamCash(topUp.id, reason); rejectingTopUp = null }
        )
    }
    if (showServiceEditor) {
        ServiceEditorDialog(
            service = editingService,
            onDismiss = { showServiceEditor = false },
            onSave = { draft -> model.saveService(draft); showServiceEditor = false }
        )
    }
    deletingService?.let { service ->
        DeleteServiceDialog(
            service = service,
            onDismiss = { deletingService = null },
            onConfirm = { model.deleteService(service.id); deletingService = null }
        )
    }
    // The request id comes from the dialog and is passed through unchanged to the model's balance
    // adjustment.
    adjustingUser?.let { user ->
        AdjustBalanceDialog(
            user = user,
            onDismiss = { adjustingUser = null },
            onConfirm = { amount, notes, requestId -> model.adjustBalance(user.userId, amount, notes, requestId); adjustingUser = null }
        )
    }
    // The subscriptions and orders shown for the user are filtered from the full model lists on
    // each recomposition. The details dialog stays open when the access reset or assign dialog
    // opens from it, so those dialogs stack above it.
    detailUser?.let { user ->
        val subs = model.subscriptions.filter { it.userId == user.userId }
        val userOrders = model.orders.filter { it.userId == user.userId }
        UserDetailsDialog(
            user = user,
            subscriptions = subs,
            orders = userOrders,
            onDismiss = { detailUser = null },
            onManageAccess = { resettingSubscription = it },
            onAssign = {
                assignUser = user
                showAssignDialog = true
            }
        )
    }
    resettingSubscription?.let { subscription ->
        ResetAccessDialog(
            sub = subscription,
            onDismiss = { resettingSubscription = null },
            onConfirm = { password, expiresAt ->
                model.resetAccess(subscription.id, password, expiresAt)
                resettingSubscription = null
            }
        )
    }
    // The viewer is driven by model state rather than local state; closing it asks the model to
    // clear the URL, which removes the dialog.
    model.receiptUrl?.let { url ->
        ReceiptViewerDialog(url) { model.closeReceipt() }
    }
}

/**
 * Holds its own form state: target mode, chosen user, title and body. Sending passes a null target
 * to mean all customers.
 */
@Composable
private fun AdminSendNotificationCard(model: AdminViewModel) {
    var sendToAll by remember { mutableStateOf(true) }
    var selectedUser by remember { mutableStateOf<AdminUser?>(null) }
    var notifTitle by remember { mutableStateOf("") }
    var notifBody by remember { mutableStateOf("") }

    NOCard {
        SectionTitle(
            tr("📢 إرسال إشعار للعملاء"),
            tr("أرسل تنبيهاً فورياً لجميع العملاء أو لعميل محدد")
        )

        // Target selector
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The two chips act as a two-way toggle over sendToAll; switching back to all
            // customers keeps the previously chosen user for next time.
            FilterChip(
                selected = sendToAll,
                onClick = { sendToAll = true },
                label = { Text(tr("جميع العملاء")) }
            )
            FilterChip(
                selected = !sendToAll,
                onClick = { sendToAll = false },
                label = { Text(tr("عميل محدد")) }
            )
        }

        if (!sendToAll) {
            // Users are labelled by email, falling back to the user id when the email is null,
            // followed by the first eight characters of the id so that entries with the same email
            // can be told apart.
            PickerField(
                label = tr("اختر العميل"),
                value = selectedUser,
                options = model.users,
                itemLabel = { user -> "${user.email ?: user.userId} • ${user.userId.take(8)}" },
                onSelect = { selectedUser = it },
                placeholder = tr("اختر عميلاً")
            )
        }

        OutlinedTextField(
            value = notifTitle,
            onValueChange = { notifTitle = it },
            label = { Text(tr("عنوان الإشعار")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        OutlinedTextField(
            value = notifBody,
            onValueChange = { notifBody = it },
            label = { Text(tr("نص الإشعار")) },
            modifier = Modifier.fillMaxWidth()
        )

        // Title and body are cleared as soon as the model call is made, whatever its outcome,
        // while the target mode and chosen user are kept. The button is enabled only when title
        // and body are non-blank and, in single-user mode, a user has been chosen.
        NOButton(
            label = if (sendToAll) tr("إرسال لجميع العملاء") else tr("إرسال للعميل المحدد"),
            onClick = {
                val targetId = if (sendToAll) null else selectedUser?.userId
                model.sendNotification(targetId, notifTitle, notifBody)
                notifTitle = ""
                notifBody = ""
            },
            enabled = notifTitle.isNotBlank() && notifBody.isNotBlank() && (sendToAll || selectedUser != null)
        )
    }
}
