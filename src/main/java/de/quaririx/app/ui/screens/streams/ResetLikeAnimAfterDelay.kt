package de.quaririx.app.ui.screens.streams

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Clears the like animation flag after a short delay.
internal suspend fun resetLikeAnimAfterDelay(likeAnim: MutableState<Boolean>) {
    delay(200)
    likeAnim.value = false
}
