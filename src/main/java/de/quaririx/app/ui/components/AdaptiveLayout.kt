package de.quaririx.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.theme.bwSurface

/**
 * Adaptive two-pane layout that switches behavior based on window size class:
 *   - Compact  (phone portrait): single-pane with an animated crossfade between panes
 *   - Medium   (fold open, small tablet): list (40%) + thin divider + detail (60%)
 *   - Expanded (tablet, desktop): same two-pane layout
 *
 * On compact windows (phone portrait), showDetail controls which pane is visible.
 */
@Composable
fun AdaptiveLayout(
    windowSizeClass: WindowSizeClass,
    listPane: @Composable () -> Unit,
    detailPane: @Composable () -> Unit,
    showDetail: Boolean = false
) {
    val widthClass = windowSizeClass.widthSizeClass

    // Only Compact gets one pane; Medium and Expanded both take the two-pane branch, where
    // showDetail is ignored and both panes are always shown.
    if (widthClass == WindowWidthSizeClass.Compact) {
        // Phone portrait: single pane with crossfade transitions via AnimatedContent
        AnimatedContent(
            targetState = showDetail,
            transitionSpec = {
                fadeIn() togetherWith fadeOut()
            },
            label = "adaptive_pane"
        ) { detail ->
            if (detail) {
                // During a crossfade, the outgoing and incoming panes are composed at the same
                // time.
                detailPane()
            } else {
                listPane()
            }
        }
    } else {
        // Tablet / fold: two-pane (40/60) with thin divider
        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Weighted boxes split only the width left after the fixed 1dp divider, so on an 801dp
            // window the list gets 320dp and the detail 480dp. The weights sum to 1, so together
            // they always fill that space.
            Box(modifier = Modifier.weight(0.4f).fillMaxHeight()) { listPane() }
            Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(bwSurface))
            Box(modifier = Modifier.weight(0.6f).fillMaxHeight()) { detailPane() }
        }
    }
}
