/*
 * Draws an order's stage as four equal-width bars, each with a centred label under it. One colour
 * is chosen by stage for all reached steps. Every step from index 0 up to stage.step takes that
 * colour, and the rest stay in the outline colour.
 */
package com.valmevex.numberone.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valmevex.numberone.core.components.dangerColor
import com.valmevex.numberone.core.components.successColor
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.presentation.util.OrderStage

/**
 * Four-step track (payment, receipt, review, done); every step up to [OrderStage.step] is filled.
 * A rejected order stops at the review step, drawn in the danger colour.
 */
@Composable
fun OrderProgress(stage: OrderStage) {
    val rejected = stage == OrderStage.REJECTED
    // Only the third label depends on the stage, and its list index is the number compared with
    // stage.step below.
    val labels = listOf(
        tr("بانتظار الدفع"),
        tr("تم استلام الإيصال"),
        if (rejected) tr("مرفوض") else tr("قيد المراجعة"),
        tr("مكتمل"),
    )
    // Rejected takes precedence over completed, which takes precedence over the theme primary; the
    // chosen colour is shared by every reached bar and label.
    val reached = if (rejected) dangerColor() else if (stage == OrderStage.COMPLETED) successColor() else MaterialTheme.colorScheme.primary
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Example: stage.step 1 fills bars 0 and 1, bolds label 1, and leaves bars 2 and 3 in the
        // outline colour.
        labels.forEachIndexed { index, label ->
            val done = index <= stage.step
            val color = if (done) reached else MaterialTheme.colorScheme.outlineVariant
            // weight(1f) splits the row evenly, whatever the length of each label.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(color))
                // Unreached labels use onSurfaceVariant rather than their bar's outline colour, so
                // they stay readable.
                Text(
                    label,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = if (index == stage.step) FontWeight.Bold else FontWeight.Normal,
                    color = if (done) color else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
