/*
 * Builds the app's one navigation graph and holds the session state its screens share. That state
 * is the signed-in profile and an admin flag kept in Compose state, plus three view models created
 * once and passed to the screens that use them. On first composition the stored user is loaded,
 * and the stack jumps to home if login is still showing. The admin flag is recomputed whenever the
 * user changes. Session expiry, home's sign-out and settings' logout all go through
 * signOutToLogin, which clears both values and resets the stack to login.
 */
package com.valmevex.numberone.presentation.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.valmevex.numberone.core.components.NOScaffold
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.session.SessionEvents
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.domain.model.UserProfile
import com.valmevex.numberone.presentation.screens.admin.AdminScreen
import com.valmevex.numberone.presentation.screens.auth.AccessCodeScreen
import com.valmevex.numberone.presentation.screens.auth.LoginScreen
import com.valmevex.numberone.presentation.screens.auth.SignupScreen
import com.valmevex.numberone.presentation.screens.home.HomeScreen
import com.valmevex.numberone.presentation.screens.notifications.NotificationsScreen
import com.valmevex.numberone.presentation.screens.orders.OrdersScreen
import com.valmevex.numberone.presentation.screens.referrals.ReferralsScreen
import com.valmevex.numberone.presentation.screens.settings.SettingsScreen
import com.valmevex.numberone.presentation.screens.sms.SmsInboxScreen
import com.valmevex.numberone.presentation.screens.store.StoreScreen
import com.valmevex.numberone.presentation.screens.subscription.SubscriptionsScreen
import com.valmevex.numberone.presentation.screens.support.SupportScreen
import com.valmevex.numberone.presentation.screens.virtualnumbers.VirtualNumbersScreen
import com.valmevex.numberone.presentation.screens.wallet.WalletScreen
import com.valmevex.numberone.presentation.viewmodel.AppViewModel
import com.valmevex.numberone.presentation.viewmodel.EngagementViewModel
import com.valmevex.numberone.presentation.viewmodel.LoginViewModel

import kotlinx.coroutines.launch

@Composable
fun AppNavGraph(navController: NavHostController = rememberNavController()) {
    // Null means no signed-in user. It also stays null when the repository lookup fails, because
    // getOrNull turns a failure into null.
    var currentUser by remember { mutableStateOf<UserProfile?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the stored-session lookup runs once when this graph enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        currentUser = AppContainer.userRepository.getCurrentUser().getOrNull()
        // If a session already exists, skip login.
        if (currentUser != null && navController.currentDestination?.route == "login") {
            // Popping login inclusively removes it from the back stack, so Back from home does not
            // return to the login form.
            navController.navigate("home") { popUpTo("login") { inclusive = true } }
        }
    }

    // These are remembered here rather than per destination, so every route given one shares the
    // same instance, and its state survives moving between screens.
    val appViewModel = remember { AppViewModel() }
    val engagementViewModel = remember { EngagementViewModel() }
    val loginViewModel = remember { LoginViewModel() }
    // Starts false, so the admin route shows the notice until isAdmin() has answered true.
    var isAdmin by remember { mutableStateOf(false) }

    // Re-keyed on currentUser, so each sign-in or sign-out re-evaluates the flag, and a run still
    // pending is cancelled when the user changes again.
    LaunchedEffect(currentUser) {
        if (currentUser == null) {
            isAdmin = false
        } else {
            // A failed check yields false through getOrDefault, so an error leaves the user
            // without the admin screen.
            isAdmin = AppContainer.userRepository.isAdmin().getOrDefault(false)
        }
    }

    // collectAsState exposes the flow's current value as state, so the effect below restarts each
    // time the value changes.
    val sessionExpiredState = SessionEvents.expired.collectAsState()
    LaunchedEffect(sessionExpiredState.value) {
        if (sessionExpiredState.value) {
            // The effect only acts on true, so a change back to false does nothing. The event is
            // acknowledged before sign-out begins.
            SessionEvents.acknowledge()
            signOutToLogin(appViewModel, navController, { currentUser = null }, { isAdmin = false })
        }
    }

    // Login is the start route, so a restored session reaches home only through the redirect in
    // the first effect.
    NavHost(navController = navController, startDestination = "login") {
        composable("login") {
            LoginScreen(
                viewModel = loginViewModel,
                onLoginSuccess = {
                    scope.launch {
                        // The profile and admin flag are set here before navigating, so home opens
                        // with both filled. Setting currentUser also re-runs the admin effect
                        // above. The coroutine uses the graph's scope, so popping login does not
                        // cancel it.
                        currentUser = AppContainer.userRepository.getCurrentUser().getOrNull()
                        isAdmin = AppContainer.userRepository.isAdmin().getOrDefault(false)
                        navController.navigate("home") { popUpTo("login") { inclusive = true } }
                    }
                },
                onCreateAccountClick = { navController.navigate("create_account") },
            )
        }
        // Signup reuses loginViewModel, so it shares one instance with the login screen it pops
        // back to.
        composable("create_account") {
            SignupScreen(
                viewModel = loginViewModel,
                onRegistered = { navController.popBackStack() },
                onBack = { navController.popBackStack() },
            )
        }
        composable("access_code") {
            AccessCodeScreen(
                vm = appViewModel,
                onBack = { navController.popBackStack() },
                onDone = { navController.navigate("subscription") },
            )
        }

        composable("home") {
            HomeScreen(
                appViewModel = appViewModel,
                engagementViewModel = engagementViewModel,
                accountEmail = currentUser?.email,
                isAdmin = isAdmin,
                onNavigate = { route -> navController.navigate(route) },
                onSignOut = { signOutToLogin(appViewModel, navController, { currentUser = null }, { isAdmin = false }) },
            )
        }

        composable("wallet") {
            WalletScreen(appViewModel = appViewModel, onBack = { navController.popBackStack() })
        }
        composable("purchase") {
            StoreScreen(
                vm = appViewModel,
                onBack = { navController.popBackStack() },
                onComplete = { navController.navigate("wallet") },
            )
        }
        composable("purchase_history") {
            OrdersScreen(vm = appViewModel, engagementVm = engagementViewModel, onBack = { navController.popBackStack() })
        }
        composable("virtual_numbers") {
            VirtualNumbersScreen(
                appViewModel = appViewModel,
                onBack = { navController.popBackStack() },
                onOpenWallet = { navController.navigate("wallet") },
            )
        }
        composable("subscription") {
            SubscriptionsScreen(
                vm = appViewModel,
                onBack = { navController.popBackStack() },
                onSms = { navController.navigate("sms_inbox") },
                onAccessCode = { navController.navigate("access_code") },
            )
        }
        composable("sms_inbox") {
            SmsInboxScreen(vm = appViewModel, onBack = { navController.popBackStack() })
        }
        composable("settings") {
            SettingsScreen(
                onBack = { navController.popBackStack() },
                onLogout = { signOutToLogin(appViewModel, navController, { currentUser = null }, { isAdmin = false }) },
                userId = currentUser?.email,
            )
        }
        composable("notifications") {
            NotificationsScreen(vm = engagementViewModel, onBack = { navController.popBackStack() })
        }
        composable("referrals") {
            ReferralsScreen(vm = engagementViewModel, onBack = { navController.popBackStack() })
        }
        composable("support") {
            SupportScreen(onBack = { navController.popBackStack() })
        }
        composable("admin") {
            // Only admins get the admin screen; everyone else sees a notice.
            if (isAdmin) {
                AdminScreen(onBack = { navController.popBackStack() })
            } else {
                // The notice keeps the same back behaviour as the real admin screen. Its strings
                // pass through tr like other visible text.
                NOScaffold(
                    title = tr("لوحة الإدارة"),
                    onBack = { navController.popBackStack() },
                ) {
                    Column(modifier = Modifier.padding(20.dp)) {
                        Text(tr("غير مصرح لك"))
                        Text(tr("هذه الصفحة متاحة للإدارة فقط. إذا كنت تظن أن هذا خطأ، راجع فريق الدعم."))
                    }
                }
            }
        }
    }
}

/**
 * The state-clearing lambdas are passed in because currentUser and isAdmin live inside
 * AppNavGraph. All clearing and navigation happen inside the callback handed to
 * appViewModel.signOut, so they run only when that view model invokes it.
 */
private fun signOutToLogin(
    appViewModel: AppViewModel,
    navController: NavHostController,
    clearUser: () -> Unit,
    clearAdmin: () -> Unit,
) {
    appViewModel.signOut {
        clearUser()
        clearAdmin()
        // popUpTo(0) inclusive empties the whole back stack before login is pushed, so Back cannot
        // return to a signed-in screen.
        navController.navigate("login") { popUpTo(0) { inclusive = true } }
    }
}
