package com.valmevex.numberone.presentation.util

/**
 * Summary of whether a typed TxID conflicts with other orders.
 * [others] = number of other orders with the same TxID; [blocking] = whether
 * the conflict blocks submitting this one.
 */
data class TxidConflict(val others: Int, val blocking: Boolean)
