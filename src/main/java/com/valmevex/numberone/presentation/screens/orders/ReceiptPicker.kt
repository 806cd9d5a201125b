package com.valmevex.numberone.presentation.screens.orders

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.error.UserFacingException
import com.valmevex.numberone.core.util.ReceiptFile
import com.valmevex.numberone.core.util.readReceiptFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Reads the picked receipt off the main thread (URI/I/O) and stores it in
 * [picked]. Cancellation propagates untouched (structured concurrency); any
 * other failure is surfaced as a user-facing message and leaves nothing
 * attached. [reading] is set false in all cases.
 */
internal suspend fun pickReceipt(
    context: Context,
    uri: Uri,
    picked: MutableState<ReceiptFile?>,
    pickError: MutableState<String>,
    reading: MutableState<Boolean>,
) {
    try {
        picked.value = withContext(Dispatchers.IO) { readReceiptFile(context, uri) }
    } catch (cancelled: CancellationException) {
        // Must come before the Exception catch, which would otherwise swallow cancellation and
        // report it as an error.
        throw cancelled
    } catch (e: Exception) {
        // Drops any earlier pick, so a failed read leaves nothing attached.
        picked.value = null
        pickError.value = ErrorMapper.toUserMessage(e)
    } finally {
        // Also runs on cancellation, so reading is always reset.
        reading.value = false
    }
}

/** [pickReceipt] as a [Result]: the read receipt, or a failure carrying the user-facing message. */
internal suspend fun prepareReceipt(context: Context, uri: Uri): Result<ReceiptFile> {
    val picked = mutableStateOf<ReceiptFile?>(null)
    val pickError = mutableStateOf("")
    pickReceipt(context, uri, picked, pickError, mutableStateOf(true))
    return picked.value?.let { Result.success(it) } ?: Result.failure(UserFacingException(pickError.value))
}
