/*
 * Shows an error text passed in the "err" intent extra, using a view hierarchy built in code
 * rather than from a layout resource. A button at the top copies that same text to the clipboard,
 * and below it a scrollable, selectable text view displays it.
 */
package com.valmevex.numberone

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class CrashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to "Unknown error", so neither the text view nor the
        // clipboard ever receives null.
        val err = intent.getStringExtra("err") ?: "Unknown error"
        val ctx = this
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(32, 64, 32, 32)
        val copyBtn = Button(ctx)
        copyBtn.text = "نسخ نص الخطأ"
        // The listener captures err, so the copied text is always exactly what the view below
        // displays.
        copyBtn.setOnClickListener {
            val cb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cb.setPrimaryClip(ClipData.newPlainText("Crash", err))
        }
        val tv = TextView(ctx)
        tv.text = err
        tv.textSize = 12f
        tv.setTextIsSelectable(true)
        // The ScrollView lets a long error text scroll. The button is added before it, so the
        // button stays fixed above the text.
        val scroll = ScrollView(ctx)
        scroll.addView(tv)
        layout.addView(copyBtn)
        layout.addView(scroll)
        setContentView(layout)
    }
}
