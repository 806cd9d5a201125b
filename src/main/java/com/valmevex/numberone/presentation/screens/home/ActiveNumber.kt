package com.valmevex.numberone.presentation.screens.home

/**
 * A number shown on the home screen, with its optional expiry and code.
 */
internal class ActiveNumber(
    val phone: String,
    val title: String,
    val expiresAt: String?,
    val instant: Boolean,
    val code: String?,
)
