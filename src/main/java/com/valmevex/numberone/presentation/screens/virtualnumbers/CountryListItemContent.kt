/*
 * Renders one country row in a lazy list: it takes the country at the given index, treats it as
 * selected when its countryCode matches the shared selection, and shows its flag, name, an
 * optional dial code and a check mark. The sheet and search state are not read here; they are
 * passed to a remembered CountrySelectionAction, which serves as the row's click handler.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmevex.numberone.core.util.flagEmoji
import com.valmevex.numberone.domain.model.VirtualNumberCountry

/**
 * Draws one country row at a list index; tapping it runs CountrySelectionAction with the shared
 * selection, sheet and search state.
 */
@Composable
fun LazyItemScope.CountryListItemContent(
    index: Int,
    countries: List<VirtualNumberCountry>,
    selectedCountry: MutableState<VirtualNumberCountry?>,
    countrySheetOpen: MutableState<Boolean>,
    countrySearch: MutableState<String>
) {
    // The caller must pass an index inside countries, because an out-of-range index throws here.
    val country = countries[index]
    // Matching on countryCode rather than object equality keeps the row selected when the list
    // holds a new instance of the same country.
    val isSelected = country.countryCode == selectedCountry.value?.countryCode

    // The click handler is remembered per country.
    val onClick = remember(country) {
        CountrySelectionAction(
            selectedCountry = selectedCountry,
            countrySheetOpen = countrySheetOpen,
            countrySearch = countrySearch,
            country = country
        )
    }

    // clickable comes before padding, so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClick = onClick
            )
            .padding(horizontal = 4.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // flagEmoji may return null, and orEmpty then draws empty text, leaving only the spacer
        // before the name.
        Text(
            text = flagEmoji(country.iso).orEmpty(),
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the column all the leftover width, which pushes the check icon to the
        // end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = country.name,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyLarge
            )
            // A blank dial code drops the second line instead of showing an empty one.
            if (country.dialCode.isNotBlank()) {
                Text(
                    text = country.dialCode,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        if (isSelected) {
            // The icon has no content description, and the bold name also shows the selection.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
    // The divider is outside the Row, so it is not tappable and follows every item, including the
    // last.
    HorizontalDivider()
}
