/*
 * Builds a lazy-list item lambda that shows the first live room as a hero card, with 16dp of space
 * below it.
 */
package de.quaririx.app.ui.screens.feed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * first() throws on an empty liveRooms list, so callers must add this item only when at least one
 * room exists.
 */
@Composable
internal fun FeedLiveHeroItem(
    onNavigateToWatch: (String) -> Unit,
    state: State<FeedUiState>
): @Composable LazyItemScope.() -> Unit = {
    LiveHeroCard(
        room = state.value.liveRooms.first(),
        modifier = Modifier.padding(horizontal = 16.dp),
        onClick = { onNavigateToWatch(state.value.liveRooms.first().username) })
    Spacer(Modifier.height(16.dp))
}
