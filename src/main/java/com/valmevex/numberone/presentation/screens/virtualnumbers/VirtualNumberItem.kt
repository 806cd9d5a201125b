/*
 * Renders one row of a lazily built list of virtual number services, picked from items by index.
 * Tapping the row writes the service into the caller's shared selection state, closes the service
 * sheet and clears its search text, so these caller-owned states drive both the list and the
 * sheet. Selected and popular rows get bold names; popular rows also get a badge, and the selected
 * row a check icon.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.domain.model.VirtualNumberService

import java.util.Locale

@Composable
fun LazyItemScope.VirtualNumberItem(
    index: Int,
    items: List<VirtualNumberService>,
    selectedService: MutableState<VirtualNumberService?>,
    serviceSheetOpen: MutableState<Boolean>,
    serviceSearch: MutableState<String>,
    popularKeys: List<String>
) {
    // index must be within items, or this lookup throws.
    val service = items[index]
    // Selection is matched by code, not by instance, so an equal-code copy still shows as
    // selected.
    val selectedForItem = service.code == selectedService.value?.code
    // Popular when the code matches a key or the lowercased name contains it
    val isPopular = popularKeys.any { key ->
        service.code.equals(key, ignoreCase = true) ||
            service.name.lowercase(Locale.ROOT).contains(key)
    }
    // Name matching only works for lowercase keys, since the key itself is not lowercased; with
    // key "wa", code "WA" matches but name "WhatsApp" is checked as "whatsapp".
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Clearing the search here means the sheet reopens with an empty filter.
                selectedService.value = service
                serviceSheetOpen.value = false
                serviceSearch.value = ""
            }
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight makes the text column take the leftover width, keeping the check icon at the
        // row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = service.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = if (selectedForItem || isPopular) FontWeight.Bold else FontWeight.Normal
                )
                if (isPopular) {
                    // The badge text is looked up through tr.
                    Text(
                        tr("الأكثر طلباً"),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Text(service.code, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (selectedForItem) Icon(Icons.Filled.CheckCircle, null, tint = MaterialTheme.colorScheme.primary)
    }
    // Drawn after every row, including the last.
    HorizontalDivider()
}
