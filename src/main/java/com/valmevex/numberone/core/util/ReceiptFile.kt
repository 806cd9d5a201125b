package com.valmevex.numberone.core.util

import android.content.Context
import android.net.Uri

import com.valmevex.numberone.core.error.UserFacingException
import com.valmevex.numberone.core.localization.tr

import java.util.Locale

/** A receipt image read into memory, ready for upload. */
class ReceiptFile(val bytes: ByteArray, val mimeType: String, val extension: String)

/** The upload limit of the payment-receipts bucket (5 MiB). */
private const val MAX_RECEIPT_BYTES = 5 * 1024 * 1024

/**
 * Reads [uri] and applies the same rules as the receipt upload: not empty, at most 5 MiB, a JPEG,
 * PNG or WebP type whose first bytes match it. Blocking; call it off the main thread.
 */
fun readReceiptFile(context: Context, uri: Uri): ReceiptFile {
    val mimeType = context.contentResolver.getType(uri).orEmpty()
    val bytes = try {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (e: Exception) {
        null
    } ?: throw UserFacingException(tr("تعذر قراءة ملف الإيصال. حاول اختيار الصورة مرة أخرى."))
    if (bytes.isEmpty()) throw UserFacingException(tr("ملف الإيصال فارغ"))
    if (bytes.size > MAX_RECEIPT_BYTES) throw UserFacingException(tr("الصورة كبيرة جداً. اختر لقطة شاشة أصغر للإيصال."))
    val extension = when (mimeType) {
        "image/jpeg" -> "jpg"
        "image/png" -> "png"
        "image/webp" -> "webp"
        else -> null
    }
    // A type outside the list and a type the bytes contradict are refused alike.
    if (extension == null || !bytes.matchesImageSignature(mimeType)) {
        throw UserFacingException(tr("الملف المختار ليس صورة قابلة للقراءة. اختر لقطة شاشة للإيصال (JPG أو PNG)."))
    }
    return ReceiptFile(bytes, mimeType, extension)
}

/** JPEG starts FF D8 FF, PNG 0x89 "PNG", WebP "RIFF" with "WEBP" at offset 8. */
private fun ByteArray.matchesImageSignature(mimeType: String): Boolean = when (mimeType) {
    "image/jpeg" -> size > 3 && this[0] == 0xFF.toByte() && this[1] == 0xD8.toByte() && this[2] == 0xFF.toByte()
    "image/png" -> size > 8 && this[0] == 0x89.toByte() && this[1] == 'P'.code.toByte() && this[2] == 'N'.code.toByte() && this[3] == 'G'.code.toByte()
    "image/webp" -> size > 12 && String(this, 0, 4, Charsets.ISO_8859_1) == "RIFF" && String(this, 8, 4, Charsets.ISO_8859_1) == "WEBP"
    else -> false
}

/** Human-readable size with Latin digits, e.g. "512 B", "2.4 KB", "1.3 MB". */
fun formatFileSize(bytes: Int): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "%.1f KB".format(Locale.US, bytes / 1024.0)
    else -> "%.1f MB".format(Locale.US, bytes / (1024.0 * 1024.0))
}
