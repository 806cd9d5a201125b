/*
 * Posts local alerts on one high-importance channel, and a tap on any of them opens MainActivity.
 * notify checks the permission first and then calls ensureChannel itself, so callers need no setup
 * step before posting.
 */
package com.valmevex.numberone.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.core.localization.tr

/** The app's one notification channel and the local notifications posted on it. */
object SmsNotifications {
    /**
     * Android keeps channel settings per id, so a new value here creates a separate channel and
     * leaves the user's choices on the old one behind.
     */
    const val CHANNEL_ID = "number_one_alerts"

    fun ensureChannel(context: Context) {
        // Channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(CHANNEL_ID, tr("تنبيهات وصول رسائل التحقق"), NotificationManager.IMPORTANCE_HIGH)
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /** Posts one notification; without the notification permission nothing is shown. */
    fun notify(context: Context, id: Int, title: String, body: String) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        ensureChannel(context)
        // Request code 0 and the same Intent give every notification one shared PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes; SINGLE_TOP reuses MainActivity when it is already
        // on top.
        val open = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // A later post with the same id replaces the earlier notification instead of adding
        // another.
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
