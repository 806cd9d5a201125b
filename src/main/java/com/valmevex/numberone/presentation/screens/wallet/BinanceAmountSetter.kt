/*
 * Hands out this AppViewModel's setAmount as a bound (String) -> Unit callback.
 */
package com.valmevex.numberone.presentation.screens.wallet

import com.valmevex.numberone.presentation.viewmodel.AppViewModel

fun AppViewModel.binanceAmountSetter(): (String) -> Unit = ::setAmount
