/*
 * Click handler that commits one country: it stores the country as the selection, closes the
 * country sheet and clears the search text.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.runtime.MutableState

import com.valmevex.numberone.domain.model.VirtualNumberCountry

internal class CountrySelectionAction(
    private val country: VirtualNumberCountry,
    private val selectedCountry: MutableState<VirtualNumberCountry?>,
    private val countrySheetOpen: MutableState<Boolean>,
    private val countrySearch: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCountry.value = country
        countrySheetOpen.value = false
        // The query is reset here, so the next time the sheet opens it starts with an empty
        // search.
        countrySearch.value = ""
    }
}
