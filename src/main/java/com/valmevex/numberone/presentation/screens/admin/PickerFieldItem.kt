/*
 * Draws one row of a picker's lazy list: a full-width, clickable label taken from itemLabel,
 * followed by a divider.
 */
package com.valmevex.numberone.presentation.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** صف واحد في قائمة PickerField: يختار العنصر ثم يغلق القائمة. */
@Composable
internal fun <T> LazyItemScope.PickerFieldItem(
  items: List<T>,
  index: Int,
  itemLabel: (T) -> String,
  onSelect: (T) -> Unit,
  open: MutableState<Boolean>,
) {
  // index must be within items, or this lookup throws.
  val option: T = items[index]
  val label: String = itemLabel(option)
  // The option is reported first, then the shared open flag is cleared, which closes the list for
  // whoever reads that state.
  Text(text = label, modifier = Modifier.fillMaxWidth().clickable(onClick = {
        onSelect(option)
        open.value = false
      }).padding(horizontal = 4.dp, vertical = 12.dp), style = MaterialTheme.typography.bodyLarge)
  HorizontalDivider()
}
