/*
 * Hands out this AppViewModel's topUp as a bound no-argument callback.
 */
package com.valmevex.numberone.presentation.screens.wallet

import com.valmevex.numberone.presentation.viewmodel.AppViewModel

fun AppViewModel.binanceTopUpAction(): () -> Unit = ::topUp
