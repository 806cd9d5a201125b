package com.valmevex.numberone.start

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.TestBackend
import com.valmevex.numberone.core.localization.tr
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun firstLaunchShowsTheWalkthrough() {
        TestBackend.ensure()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(timeoutMillis = 15_000) {
                compose.onAllNodesWithText(tr("أرقام فورية بلمسة واحدة")).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
