/*
 * Suspends while a new SupabaseWalletDataSource fetches the live deposit config, then writes it
 * into the given Compose state; if the fetch throws, the state keeps its old value.
 */
package com.valmevex.numberone.presentation.screens.wallet

import androidx.compose.runtime.MutableState
import com.valmevex.numberone.data.remote.SupabaseWalletDataSource

suspend fun loadShamConfig(state: MutableState<SupabaseWalletDataSource.LiveDepositConfig?>) {
    state.value = SupabaseWalletDataSource().getLiveDepositConfig()
}
