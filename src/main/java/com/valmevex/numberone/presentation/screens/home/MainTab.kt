package com.valmevex.numberone.presentation.screens.home

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A home screen tab: label, unselected icon and selected icon.
 */
internal data class MainTab(
    val label: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
)
