package com.valmevex.numberone.testing

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction

/** By the node's click action where it has one: a late-loading card can shift the layout between scroll and tap. */
internal fun SemanticsNodeInteraction.click() =
    if (SemanticsActions.OnClick in fetchSemanticsNode().config) performSemanticsAction(SemanticsActions.OnClick) else performClick()

/** Waits until a node matching [matcher] is there and enabled (actions are disabled while a view model loads), then clicks the first. */
internal fun ComposeTestRule.clickWhenEnabled(matcher: SemanticsMatcher) = (matcher and isEnabled()).let { m ->
    waitUntil(15_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(m).onFirst().performScrollTo().click()
}
