/*
 * Opens the support chats on Telegram and WhatsApp by handing a web link to whatever app handles
 * ACTION_VIEW, and shows a short toast when none can open it.
 */
package com.valmevex.numberone.presentation.screens.support

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.valmevex.numberone.core.localization.tr

// The channels shown on the support buttons (ComposableSingletonsSupportScreen).
private const val SUPPORT_TELEGRAM = "ExampleSupport"
private const val SUPPORT_WHATSAPP = "15550100000"

fun openSupportTelegram(context: Context) = openLink(context, "https://t.me/$SUPPORT_TELEGRAM")

/** Opens the WhatsApp chat with [text] already typed, when given. */
fun openSupportWhatsApp(context: Context, text: String? = null) =
    openLink(context, "https://wa.me/$SUPPORT_WHATSAPP" + text?.let { "?text=" + Uri.encode(it) }.orEmpty())

/**
 * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context; a failed start, such as
 * no app to handle the link, is caught by runCatching and becomes the toast.
 */
private fun openLink(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure {
        Toast.makeText(context, tr("تعذر فتح الرابط. تأكد من تثبيت التطبيق."), Toast.LENGTH_SHORT).show()
    }
}
