package com.valmevex.numberone.presentation.util

/**
 * An order's TxID entry: its id, status and creation time.
 */
data class TxidRecord(val id: String, val status: String, val createdAt: Any?)
