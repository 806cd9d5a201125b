/*
 * Checks once, when first composed, whether a newer build is published and, if so, shows a dialog
 * offering the download. A LaunchedEffect reads a JSON version file on the IO dispatcher and
 * compares its version code with the installed one. It stores a RemoteVersionInfo in remembered
 * state only when the remote code is higher, and that state change recomposes the function so the
 * dialog appears. A second remembered flag hides the dialog after the user declines, but a forced
 * update ignores that flag and offers no way to dismiss it.
 */
package com.valmevex.numberone.core.util

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.valmevex.numberone.core.localization.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Where the version file is served: a setting whose default is the stand-in backend on this machine.
 */
private val UPDATE_URL: String
    get() = System.getProperty("numberone.update.url") ?: "http://127.0.0.1:54321/app/version.json"

/**
 * يتحقق تلقائياً من ملف الإصدار البعيد وعند وجود إصدار أحدث
 * يعرض نافذة تطلب من المستخدم تحميل النسخة الجديدة.
 */
@Composable
fun InAppUpdateDialog() {
    val context    = LocalContext.current
    val updateInfo = remember { mutableStateOf<RemoteVersionInfo?>(null) }
    val dismissed  = remember { mutableStateOf(false) }

    // The Unit key runs the check once each time this composable enters composition.
    LaunchedEffect(Unit) {
        val info = withContext(Dispatchers.IO) {
            // Any failure, such as a network error, bad JSON or a failed package lookup, yields
            // null, so no dialog appears.
            try {
                // قراءة versionCode الحالي من الجهاز
                @Suppress("DEPRECATION")
                val pkgInfo    = context.packageManager.getPackageInfo(context.packageName, 0)
                // longVersionCode exists from API 28; older devices widen the deprecated int
                // field.
                val currentVc  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    pkgInfo.longVersionCode
                else
                    pkgInfo.versionCode.toLong()

                // جلب version.json من الخادم
                val url  = java.net.URL("$UPDATE_URL?t=${System.currentTimeMillis()}")
                // A URL that is not HTTP fails this cast, and the catch turns that into null.
                val conn = (url.openConnection() as java.net.HttpURLConnection).apply {
                    connectTimeout = 5_000
                    readTimeout    = 5_000
                }
                val json       = conn.inputStream.bufferedReader().use { it.readText() }
                val obj        = org.json.JSONObject(json)
                // A missing key defaults to the installed code, so the comparison below fails. For
                // example, installed 12 and remote 13 shows the dialog, while remote 12 or a
                // missing key gives null.
                val remoteVc   = obj.optLong("latestVersionCode", currentVc)

                if (remoteVc > currentVc) {
                    RemoteVersionInfo(
                        remoteVc,
                        name        = obj.optString("latestVersionName", ""),
                        force       = obj.optBoolean("forceUpdate", false),
                        url         = obj.optString("downloadUrl", "https://updates.example/"),
                        notes       = obj.optString("notesAr", "")
                    )
                } else null
            } catch (_: Throwable) { null }
        }
        if (info != null) updateInfo.value = info
    }

    val info = updateInfo.value ?: return
    // A declined optional update stays hidden; a forced one reappears.
    if (dismissed.value && !info.force) return

    AlertDialog(
        onDismissRequest = { if (!info.force) dismissed.value = true },
        title = {
            Text(
                text = if (info.name.isNotBlank())
                    tr("تحديث جديد متوفر") + " (v${info.name})"
                else
                    tr("تحديث جديد متوفر"),
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Text(
                text = info.notes.ifBlank {
                    tr("يتوفر إصدار أحدث من التطبيق. حدّث الآن للحصول على آخر الميزات والتحسينات.")
                }
            )
        },
        confirmButton = {
            Button(onClick = {
                runCatching {
                    // runCatching swallows errors such as no app being able to open the URL, and
                    // the dialog stays open afterwards.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The new-task flag lets this start even when the context is not an Activity.
                    context.startActivity(intent)
                }
            }) {
                Text(tr("تحديث الآن"))
            }
        },
        dismissButton = if (!info.force) {
            {
                TextButton(onClick = { dismissed.value = true }) {
                    Text(tr("لاحقاً"))
                }
            }
        } else null
    )
}
