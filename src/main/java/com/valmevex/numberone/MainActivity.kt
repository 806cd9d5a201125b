/*
 * Hosts the Compose UI and drives alert notifications through AppAlertMonitor.checkAndNotify. That
 * call happens in three places: right after the notification permission is granted, every 20
 * seconds while the activity is at least STARTED, and once when the content first enters
 * composition. Before any of this, the notification channel is created, and on Android 13+
 * POST_NOTIFICATIONS is requested. Theme and language are read as flows from
 * AppContainer.appPreferences. On every recomposition the language is copied into the shared
 * AppStrings before NumberOneTheme renders NumberOneApp.
 */
package com.valmevex.numberone

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.valmevex.numberone.core.localization.AppLanguage
import com.valmevex.numberone.core.localization.AppStrings
import com.valmevex.numberone.core.theme.NumberOneTheme
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.notifications.AppAlertMonitor
import com.valmevex.numberone.notifications.SmsNotifications
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {

    // Notification permission launcher — must be registered before onCreate completes
    private val requestNotifPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // This check runs as soon as permission is granted, so the user does not wait for
                // the next polling tick.
                lifecycleScope.launch { AppAlertMonitor.checkAndNotify(this@MainActivity) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Ensure notification channel exists
        SmsNotifications.ensureChannel(this)

        // On Android 13+ request POST_NOTIFICATIONS permission if not yet granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestNotifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Background alert polling — repeatOnLifecycle cancels & restarts the loop when the
        // Activity comes to foreground, and cancels it when it goes to background.
        lifecycleScope.launch {
            // When the activity stops, the block is cancelled, even in the middle of the delay. It
            // restarts from the top on the next start, so each return to the foreground checks
            // immediately.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    AppAlertMonitor.checkAndNotify(this@MainActivity)
                    // The check comes before the wait, so the first check of each started period
                    // happens at once and later ones follow at 20-second intervals.
                    delay(20_000L)
                }
            }
        }

        setContent {
            // Use the language stored in the app preferences, not the device locale.
            val appLanguage by AppContainer.appPreferences.appLanguage.collectAsState(
                initial = AppLanguage.ENGLISH
            )
            // Until the preferences flow emits, the value is "system", so the first frame follows
            // the device's dark-mode setting.
            val darkMode by AppContainer.appPreferences.appTheme.collectAsState(initial = "system")
            // Only the exact values "dark" and "light" force a mode. Any other stored value falls
            // back to the system setting.
            val isDark = when (darkMode) {
                "dark"  -> true
                "light" -> false
                else    -> isSystemInDarkTheme()
            }

            // Keep AppStrings in sync with the selected language.
            SideEffect { AppStrings.language = appLanguage }

            // The Unit key launches this effect once when the content enters composition. Later
            // recompositions from language or theme changes do not relaunch it.
            LaunchedEffect(Unit) {
                AppAlertMonitor.checkAndNotify(this@MainActivity)
            }
            NumberOneTheme(darkTheme = isDark, isArabic = appLanguage.isArabic) { NumberOneApp() }
        }
    }
}
