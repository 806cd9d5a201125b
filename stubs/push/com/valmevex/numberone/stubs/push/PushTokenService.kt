/*
 * Stand-in for the push messaging service (a cloud messaging SDK this machine cannot reach). It
 * issues one token per installation, kept in the app's preferences, the way that service gives
 * each app instance its registration token. No messages are ever pushed.
 */
package com.valmevex.numberone.stubs.push

import android.content.Context
import java.util.UUID

object PushTokenService {
    fun currentToken(context: Context): String {
        val prefs = context.getSharedPreferences("push_token_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("token", it).apply()
        }
    }
}
