/*
 * Click handler that commits one service: it stores the service as the selection, closes the
 * service sheet and clears the search text.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.runtime.MutableState

import com.valmevex.numberone.domain.model.VirtualNumberService

private class ServiceSelectionAction(
    private val service: VirtualNumberService,
    private val selectedService: MutableState<VirtualNumberService?>,
    private val serviceSheetOpen: MutableState<Boolean>,
    private val serviceSearch: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedService.value = service
        serviceSheetOpen.value = false
        // The query is reset here, so the next time the sheet opens it starts with an empty
        // search.
        serviceSearch.value = ""
    }
}
