/*
 * Shows a two-page home made of a dashboard and a store, driven by one pager state that both the
 * bottom navigation bar and horizontal swipes change. The effect on entry triggers the dashboard,
 * unread-count and referral-code loads, fills the shared latest-activation holder and reads the
 * promo banner text from the payment config. Dashboard reads that holder to pick the active
 * number, and replaces it after a poll or a new-code request. Every other screen is reached by
 * passing a route string to onNavigate. HomeLink draws one shortcut row.
 */
package com.valmevex.numberone.presentation.screens.home

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CardMembership
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.components.CopyField
import com.valmevex.numberone.core.components.DashboardSkeleton
import com.valmevex.numberone.core.components.ExpiryBadge
import com.valmevex.numberone.core.components.NOCard
import com.valmevex.numberone.core.components.NoticeBanner
import com.valmevex.numberone.core.components.SectionTitle
import com.valmevex.numberone.core.components.formatAmount
import com.valmevex.numberone.core.components.ltr
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.presentation.screens.referrals.buildReferralShareMessage
import com.valmevex.numberone.presentation.screens.store.StoreBody
import com.valmevex.numberone.presentation.screens.virtualnumbers.isOpen
import com.valmevex.numberone.presentation.viewmodel.AppViewModel
import com.valmevex.numberone.presentation.viewmodel.EngagementViewModel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** Dashboard and store tabs; the dashboard leads to every other route of the app. */
@Composable
fun HomeScreen(
    appViewModel: AppViewModel,
    engagementViewModel: EngagementViewModel,
    accountEmail: String?,
    isAdmin: Boolean,
    onNavigate: (route: String) -> Unit,
    onSignOut: () -> Unit,
) {
    // CompositionLocals can only be read during composition, so the haptic handle is captured here
    // and passed to the collector, which runs in a coroutine.
    val haptic = LocalHapticFeedback.current
    // This scope is cancelled when HomeScreen leaves composition, so a tab animation started from
    // the bar stops with it.
    val scope = rememberCoroutineScope()
    // This is plain remember, not rememberSaveable, so the holder is null again after a return
    // from another route until the entry effect fills it. Dashboard gets the same holder and
    // writes to it.
    val latest = remember { mutableStateOf<VirtualNumberOrder?>(null) }
    // The banner stays hidden until the config load succeeds with non-blank text. The text is
    // trimmed, so whitespace-only text counts as empty.
    val promoBanner = remember { mutableStateOf("") }
    // The list order sets the page indices: index 0 is the dashboard and index 1 is the store,
    // which is what the page == 0 check below relies on.
    val tabs = listOf(
        MainTab(tr("الرئيسية"), Icons.Outlined.Home, Icons.Filled.Home),
        MainTab(tr("المتجر"), Icons.Outlined.Storefront, Icons.Filled.Storefront),
    )
    // The tab survives a trip to another route and back.
    val savedTab = rememberSaveable { mutableIntStateOf(0) }
    // The page count comes from tabs.size, which is 2, and the start page is the saved index, so a
    // return lands on the last tab the user had.
    val pagerState = rememberPagerState(initialPage = savedTab.intValue) { tabs.size }
    // snapshotFlow emits the current page at once and then each distinct change. Each value is
    // passed to SavedTabCollector together with savedTab.
    LaunchedEffect(pagerState) { snapshotFlow { pagerState.currentPage }.collect(SavedTabCollector(savedTab)) }
    // drop(1) discards the first emission, so the haptic collector is not fired when the screen
    // first shows or restores. For example, a return with savedTab at 1 first emits 1, which is
    // dropped, and a later swipe to 0 is passed on.
    LaunchedEffect(pagerState) { snapshotFlow { pagerState.currentPage }.drop(1).collect(HapticTabCollector(haptic)) }

    // With the Unit key, this effect runs each time HomeScreen enters composition, not on
    // recompositions. The calls start in the order written.
    LaunchedEffect(Unit) {
        appViewModel.loadDashboard()
        engagementViewModel.refreshUnreadCount()
        engagementViewModel.loadMyReferralCode()
        // The helper is given the repository and the latest holder itself, so it can fill the
        // state that Dashboard reads.
        loadLatestActivation(AppContainer.virtualNumberRepository, latest)
        // The offers banner the admin sets in the payment settings ("نص بانر العروض في الرئيسية").
        AppContainer.adminRepository.getPaymentConfig().onSuccess { promoBanner.value = it.promoBannerText.trim() }
    }

    // The content padding from the Scaffold is applied to the pager, which keeps page content
    // clear of the bottom bar.
    Scaffold(
        bottomBar = {
            NavigationBar {
                // Selection is derived from currentPage, so the highlighted item also follows
                // swipes and not only taps. A tap animates the pager to that index.
                tabs.forEachIndexed { index, tab ->
                    val selected = pagerState.currentPage == index
                    NavigationBarItem(
                        selected = selected,
                        onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                        icon = { Icon(if (selected) tab.selectedIcon else tab.icon, contentDescription = null) },
                        label = { Text(tab.label) },
                    )
                }
            }
        }
    ) { padding ->
        HorizontalPager(pagerState, Modifier.fillMaxSize().padding(padding)) { page ->
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Only the dashboard page shows the promo banner, and it appears above the
                // dashboard cards.
                if (page == 0) {
                    if (promoBanner.value.isNotEmpty()) NoticeBanner(promoBanner.value, isError = false)
                    // Dashboard draws no container of its own, so its top-level items become
                    // direct children of this Column and get its 14.dp spacing.
                    Dashboard(appViewModel, engagementViewModel, accountEmail, isAdmin, latest, onNavigate, onSignOut)
                } else {
                    // The store reports completion through onComplete, which is turned into
                    // navigation to the wallet route.
                    StoreBody(appViewModel, onComplete = { onNavigate("wallet") })
                }
            }
        }
    }
}

/**
 * Every child of this function is emitted straight into the caller's scrolling Column. A new root
 * layout here would change the spacing between the cards.
 */
@Composable
private fun Dashboard(
    vm: AppViewModel,
    engagement: EngagementViewModel,
    accountEmail: String?,
    isAdmin: Boolean,
    latest: MutableState<VirtualNumberOrder?>,
    onNavigate: (String) -> Unit,
    onSignOut: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = AppContainer.virtualNumberRepository
    // This flag shows the new-code dialog. It is plain remember, so it resets when the dashboard
    // leaves composition.
    var askNewCode by remember { mutableStateOf(false) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(tr("مرحباً بعودتك"), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            Text(accountEmail ?: tr("عميلنا"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The badge appears only when the unread count is above zero. A count of 0 shows the bare
        // icon.
        BadgedBox(badge = { if (engagement.unreadCount > 0) Badge { Text("${engagement.unreadCount}") } }) {
            IconButton(onClick = { onNavigate("notifications") }, content = ComposableSingletonsHomeScreen.notificationsIcon)
        }
    }

    // The skeleton stands in for the cards until the first dashboard load ends.
    if (vm.loading && vm.history.isEmpty() && vm.transactions.isEmpty()) {
        // The skeleton needs loading together with both lists being empty. Once any history or
        // transaction exists, a reload keeps the cards on screen instead of flashing the skeleton.
        DashboardSkeleton()
    } else {
        NOCard {
            Text(tr("رصيد المحفظة"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Text(ltr("${formatAmount(vm.wallet.balance)} USDT"), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)
            Button(onClick = { onNavigate("wallet") }, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHomeScreen.topUpButton)
        }

        // Only an open activation is the active number; a cancelled or finished one is not.
        val order = latest.value?.takeIf { isOpen(it) }
        // The first subscription with a non-blank phone number is chosen, and list order decides
        // between several.
        val subscription = vm.subscriptions.firstOrNull { it.phoneNumber.isNotBlank() }
        // An open activation takes priority over a subscription. For example, with an open
        // activation and a subscription, the activation is shown with instant set to true. If that
        // activation closes, isOpen fails and the subscription is shown with instant set to false.
        val active = order?.let { ActiveNumber(it.phone, tr("رقمك المؤقت"), it.expiresAt, true, it.smsCode) }
            ?: subscription?.let { ActiveNumber(it.phoneNumber, it.serviceName ?: tr("رقم خاص"), it.expiryDate, false, it.latestOtp) }
        NOCard {
            Text(tr("رقمك النشط"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            if (active == null) {
                Text(tr("لا يوجد لديك رقم نشط. فعّل واتساب أو تيليجرام برقم فوري، أو اشترك برقم خاص."), color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text(active.title, color = MaterialTheme.colorScheme.onSurfaceVariant)
                CopyField(tr("رقمك • اضغط للنسخ"), active.phone)
                // Copying the code into a local val lets the compiler smart-cast it to non-null
                // after the isNullOrBlank check.
                val code = active.code
                if (!code.isNullOrBlank()) CopyField(tr("رمز التحقق"), code)
                else if (active.instant) Text(tr("بانتظار وصول الرسالة…"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                ExpiryBadge(active.expiresAt)
                // The refresh and new-code buttons need a live activation, because both calls use
                // its activationId. A subscription gets the inbox button instead.
                if (order != null && active.instant) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A successful poll replaces the shared holder, and a failure leaves it
                        // unchanged. If the polled order is no longer open, the next composition
                        // drops it and may fall back to a subscription.
                        OutlinedButton(
                            onClick = { scope.launch { repository.poll(order.activationId).onSuccess { latest.value = it } } },
                            modifier = Modifier.weight(1f),
                            content = ComposableSingletonsHomeScreen.updateCodeButton,
                        )
                        OutlinedButton(
                            onClick = { askNewCode = true },
                            modifier = Modifier.weight(1f),
                            content = ComposableSingletonsHomeScreen.requestNewCodeNowButton,
                        )
                    }
                } else {
                    Button(onClick = { onNavigate("sms_inbox") }, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHomeScreen.showMessagesButton)
                }
            }
        }
        // The dialog also requires an open order. If the order closes while the flag is set, the
        // dialog disappears but the flag stays true.
        if (askNewCode && order != null) {
            // Confirm clears the flag before launching the request, so the dialog closes at once.
            // A successful result replaces the shared holder in the same way as a poll.
            AlertDialog(
                onDismissRequest = { askNewCode = false },
                title = ComposableSingletonsHomeScreen.newCodeRequestTitle,
                text = { Text(tr("ستظهر هنا رموز التحقق فور وصولها")) },
                confirmButton = {
                    TextButton(onClick = {
                        askNewCode = false
                        scope.launch { repository.requestNextSms(order.activationId).onSuccess { latest.value = it } }
                    }) { Text(tr("تأكيد"), fontWeight = FontWeight.Bold) }
                },
                dismissButton = { TextButton(onClick = { askNewCode = false }, content = ComposableSingletonsHomeScreen.closeButton) },
            )
        }
    }

    // The main call to action leads to the instant-number route, and the outlined button below it
    // leads to the VIP purchase route.
    Button(
        onClick = { onNavigate("virtual_numbers") },
        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp),
        shape = RoundedCornerShape(18.dp),
        content = ComposableSingletonsHomeScreen.activationCodeColumn,
    )
    OutlinedButton(
        onClick = { onNavigate("purchase") },
        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp),
        shape = RoundedCornerShape(18.dp),
        content = ComposableSingletonsHomeScreen.vipCodeColumn,
    )

    NOCard {
        SectionTitle(tr("🎁 شارك كودك واربح مكافآت!"), tr("كل صديق يسجّل بكودك يمنحك فرصة الحصول على مكافآت حصرية ورصيد إضافي."))
        // An empty or blank referral code hides the copy field and disables the share button. This
        // keeps the share intent from being built with a blank code.
        val code = engagement.myReferralCode
        if (code.isNotBlank()) CopyField(tr("كود الدعوة الخاص بك • اضغط للنسخ"), code)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The share text goes through the system chooser. runCatching swallows any exception
            // from startActivity, so a failed launch does nothing instead of crashing.
            Button(
                onClick = {
                    val share = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, buildReferralShareMessage(code)) }
                    runCatching { context.startActivity(Intent.createChooser(share, tr("مشاركة كود الدعوة"))) }
                },
                modifier = Modifier.weight(1f),
                enabled = code.isNotBlank(),
                content = ComposableSingletonsHomeScreen.shareButton,
            )
            OutlinedButton(
                onClick = { onNavigate("referrals") },
                modifier = Modifier.weight(1f),
                content = ComposableSingletonsHomeScreen.referralsPageButton,
            )
        }
    }

    // Each shortcut is a route string for onNavigate. Only the SMS and notification rows pass a
    // badge count.
    NOCard {
        SectionTitle(tr("اختصارات"), tr("اختر ما يناسبك، وسنرشدك خطوة بخطوة"))
        HomeLink(tr("المحفظة"), Icons.Filled.AccountBalanceWallet) { onNavigate("wallet") }
        HomeLink(tr("سجل المشتريات"), Icons.Filled.History) { onNavigate("purchase_history") }
        HomeLink(tr("الأرقام الافتراضية"), Icons.Filled.Bolt) { onNavigate("virtual_numbers") }
        HomeLink(tr("اشتراكاتي"), Icons.Filled.CardMembership) { onNavigate("subscription") }
        HomeLink(tr("استخدام رمز الوصول"), Icons.Filled.Key) { onNavigate("access_code") }
        HomeLink(tr("صندوق الرسائل"), Icons.Filled.Sms, vm.unreadSmsCount) { onNavigate("sms_inbox") }
        HomeLink(tr("الإشعارات"), Icons.Filled.Notifications, engagement.unreadCount) { onNavigate("notifications") }
        HomeLink(tr("حسابي"), Icons.Filled.Person) { onNavigate("settings") }
        HomeLink(tr("الدعم والمساعدة"), Icons.Filled.SupportAgent) { onNavigate("support") }
        // The admin shortcut is composed only when isAdmin is true. Otherwise the row is absent,
        // not just disabled.
        if (isAdmin) HomeLink(tr("لوحة الإدارة"), Icons.Filled.AdminPanelSettings) { onNavigate("admin") }
    }

    // Sign-out is handed straight to the caller, and this screen clears no state of its own first.
    TextButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHomeScreen.logoutButton)
}

/**
 * The badge defaults to 0, and any value of 0 or below hides it. The trailing onClick parameter
 * lets callers pass the action as a lambda after the call.
 */
@Composable
private fun HomeLink(text: String, icon: ImageVector, badge: Int = 0, onClick: () -> Unit) {
    // The whole row is clickable because the click modifier comes before the padding, so the
    // vertical padding is part of the tap area.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        // The weight pushes the badge and arrow to the row's end edge.
        Text(text, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        if (badge > 0) Badge { Text("$badge") }
        // The auto-mirrored arrow flips in right-to-left layouts, so it points in the reading
        // direction.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // Every row, including the last in a card, draws a faint divider beneath it.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
}
