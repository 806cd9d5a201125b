package com.valmevex.numberone.core.components

import android.content.Context
import android.net.Uri

import com.valmevex.numberone.core.util.ReceiptFile
import com.valmevex.numberone.core.util.readReceiptFile

/** Reads the receipt at [uri] into a [ReceiptFile]. */
internal class ReceiptFileReader(
    private val context: Context,
    private val uri: Uri,
) {
    /**
     * Suspends without switching dispatcher; ReceiptPickJob calls this inside Dispatchers.IO.
     */
    suspend fun read(): ReceiptFile = readReceiptFile(context, uri)
}
