/*
 * Adds each horizontal drag delta to a shared offset, then resets it to zero when the gesture is
 * cancelled, or when it ends inside the threshold.
 */
package de.quaririx.app.ui.screens.call

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

internal suspend fun PointerInputScope.handleBannerDrag(
    dismissThreshold: Float,
    offsetX: MutableFloatState
) {
    detectHorizontalDragGestures(
        onDragEnd = {
            // Snap back unless dragged past the threshold
            if (abs(offsetX.floatValue) < dismissThreshold) {
                // Example: with threshold 200, a release at -150 snaps back, while one at -250
                // keeps its offset.
                offsetX.floatValue = 0f
            }
        },
        onDragCancel = { offsetX.floatValue = 0f }
    ) { _, dragAmount ->
        offsetX.floatValue = offsetX.floatValue + dragAmount
    }
}
