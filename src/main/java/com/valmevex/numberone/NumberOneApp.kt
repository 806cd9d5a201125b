package com.valmevex.numberone

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valmevex.numberone.core.util.InAppUpdateDialog
import com.valmevex.numberone.presentation.navigation.AppNavGraph

/** The app's root: the navigation graph, with the update check over it. */
@Composable
fun NumberOneApp() {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        AppNavGraph()
        InAppUpdateDialog()
    }
}
