package com.valmevex.numberone.core.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.localization.tr

/**
 * Copy button sized at 40dp; it is disabled whenever value is blank.
 */
@Composable
fun CopyIconButton(
    value: String,
    contentDescription: String = tr("نسخ"),
    tint: Color = MaterialTheme.colorScheme.primary,
    modifier: Modifier = Modifier,
) {
    // Captured during composition so the click handler can show the copied toast.
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Blank or whitespace-only values disable the button, so they are never copied.
    val enabled = value.isNotBlank()

    IconButton(
        modifier = modifier.size(40.dp),
        enabled = enabled,
        onClick = {
            clipboard.setText(AnnotatedString(value))
            copiedToast(context)
        },
    ) {
        Icon(
            imageVector = Icons.Filled.ContentCopy,
            contentDescription = contentDescription,
            tint = tint,
        )
    }
}
