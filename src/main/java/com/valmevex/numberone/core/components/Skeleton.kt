/*
 * Draws loading placeholders: SkeletonBlock is a full-width, rounded surfaceVariant box whose
 * opacity pulses without end, and DashboardSkeleton stacks three of these blocks in a column with
 * fixed heights. Each block creates its own infinite transition, so nothing is shared between
 * blocks and callers need no setup.
 */
package com.valmevex.numberone.core.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SkeletonBlock(height: Dp, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Opacity rises from 0.35 to 0.8 over 900 ms, then RepeatMode.Reverse runs it back down, so a
    // full pulse lasts 1800 ms with no jump at the turn.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(animation = tween(900), repeatMode = RepeatMode.Reverse),
        label = "skeletonPulse",
    )
    // The caller's modifier comes first, so its padding or size limits apply before fillMaxWidth
    // and height. Clip comes before background so the fill gets the 18dp rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .alpha(alpha)
            .clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

@Composable
fun DashboardSkeleton(modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // 150 + 96 + 132 plus two 16dp gaps gives a column 410dp tall.
        SkeletonBlock(height = 150.dp)
        SkeletonBlock(height = 96.dp)
        SkeletonBlock(height = 132.dp)
    }
}
