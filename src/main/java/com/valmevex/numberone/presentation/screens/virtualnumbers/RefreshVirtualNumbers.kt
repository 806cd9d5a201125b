/*
 * Reloads the screen's data in sequence: wallet, catalog, a quote for the current country and
 * service, then the latest activation. Each repository result is written into its own state holder
 * only when the call succeeds, so a failed call keeps the previous value.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import androidx.compose.runtime.MutableState

import com.valmevex.numberone.domain.model.VirtualNumberCatalog
import com.valmevex.numberone.domain.model.VirtualNumberCountry
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.model.VirtualNumberQuote
import com.valmevex.numberone.domain.model.VirtualNumberService
import com.valmevex.numberone.domain.repository.VirtualNumberRepository
import com.valmevex.numberone.presentation.viewmodel.AppViewModel

internal suspend fun refreshVirtualNumbers(
    vm: AppViewModel,
    repository: VirtualNumberRepository,
    isRefreshingState: MutableState<Boolean>,
    catalogState: MutableState<VirtualNumberCatalog?>,
    selectedCountryState: MutableState<VirtualNumberCountry?>,
    selectedServiceState: MutableState<VirtualNumberService?>,
    quoteState: MutableState<VirtualNumberQuote?>,
    orderState: MutableState<VirtualNumberOrder?>
) {
    // The flag is set before any suspending call, so the refreshing state covers the whole
    // sequence.
    isRefreshingState.value = true
    vm.loadWallet()
    repository.catalog().getOrNull()?.let { catalogState.value = it }
    val country = selectedCountryState.value
    val service = selectedServiceState.value
    // No quote is requested until both a country and a service are selected.
    if (country != null && service != null) repository.quote(country.countryCode, service.code).getOrNull()?.let { quoteState.value = it }
    repository.latestActivation().getOrNull()?.let { orderState.value = it }
    // The calls run one after another, so the flag clears only after the last one returns.
    isRefreshingState.value = false
}
