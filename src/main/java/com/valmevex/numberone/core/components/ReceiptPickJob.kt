package com.valmevex.numberone.core.components

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.State

import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.util.ReceiptFile

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads a picked receipt on the IO dispatcher, reporting via the supplied callbacks. */
internal class ReceiptPickJob(
    private val context: Context,
    private val uri: Uri,
    private val latestPicked: State<(ReceiptFile) -> Unit>,
    private val latestError: State<(String) -> Unit>,
) {
    /**
     * Exactly one callback fires per run, unless the coroutine is cancelled.
     */
    suspend fun run() {
        try {
            val file = withContext(Dispatchers.IO) {
                ReceiptFileReader(context, uri).read()
            }
            // Reading the State at this point invokes the newest callback, not the one present at
            // launch.
            latestPicked.value(file)
        } catch (e: CancellationException) {
            // Rethrown so cancellation stops the coroutine instead of reaching the error callback.
            throw e
        } catch (e: Exception) {
            latestError.value(ErrorMapper.toUserMessage(e))
        }
    }
}
