/*
 * Sets up process-wide behaviour at startup: an uncaught-exception handler that saves the stack
 * trace, shows it in CrashActivity and ends the process, then error-detail visibility, a logging
 * sink and the dependency container. Two coroutines then run for the app's lifetime, one mirroring
 * the language preference into AppStrings and one registering the push token. AppContainer must be
 * initialized before either coroutine reads from it.
 */
package com.valmevex.numberone

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.util.Log
import com.valmevex.numberone.core.error.ErrorPresentation
import com.valmevex.numberone.core.localization.AppStrings
import com.valmevex.numberone.core.log.AppLog
import com.valmevex.numberone.di.AppContainer
import com.valmevex.numberone.notifications.PushTokenRegistrar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

class NumberOneApplication : Application() {
    override fun onCreate() {
        // Install the crash handler before anything else
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val stackTrace = Log.getStackTraceString(throwable)
            // Save crash to a file (best-effort)
            runCatching {
                val crashFile = File(getExternalFilesDir(null), "crash_log.txt")
                // writeText replaces the file, so only the latest crash is kept.
                crashFile.writeText(stackTrace)
            }
            // Launch CrashActivity with the error message
            runCatching {
                val intent = Intent(this, CrashActivity::class.java)
                intent.putExtra("err", stackTrace)
                // NEW_TASK is required because startActivity is called from the Application
                // context, and CLEAR_TASK drops the crashed activities.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                startActivity(intent)
            }
            // Wait briefly, then kill the process
            runCatching { Thread.sleep(500) }
            // No previous handler is chained, so the process is ended here; the sleep gives the
            // activity launch time to be dispatched.
            android.os.Process.killProcess(android.os.Process.myPid())
        }

        super.onCreate()
        ErrorPresentation.showTechnicalDetails =
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        AppLog.sink = { level, tag, message, throwable ->
            when (level) {
                AppLog.Level.WARN -> Log.w(tag, message, throwable)
                AppLog.Level.ERROR -> Log.e(tag, message, throwable)
            }
        }
        AppContainer.initialize(this)

        // The empty handler swallows coroutine failures so they never reach the thread crash
        // handler.
        val crashHandler = CoroutineExceptionHandler { _, _ -> }

        CoroutineScope(
            SupervisorJob() + Dispatchers.Main + crashHandler
        ).launch {
            runCatching {
                // collect keeps running as long as the flow emits, so AppStrings follows every
                // later language change.
                AppContainer.appPreferences.appLanguage.collect { language ->
                    AppStrings.language = language
                }
            }
        }

        CoroutineScope(
            SupervisorJob() + Dispatchers.IO + crashHandler
        ).launch {
            runCatching { PushTokenRegistrar.registerCurrent() }
        }
    }
}
