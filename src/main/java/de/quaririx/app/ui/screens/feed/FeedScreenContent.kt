/*
 * Lays out the live feed as one lazy list. The filter row comes first, then the first room of the
 * filtered liveRooms as a hero card, then the remaining rooms as cards that open the watch screen
 * by username. With no live rooms, the empty message appears only once loading is over, so a first
 * load shows just the filter row.
 */
package de.quaririx.app.ui.screens.feed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.wbTextSecondary

/**
 * Filter row, the first live room as hero card, then one card per further live room.
 */
@Composable
internal fun FeedScreenContent(
    uiState: FeedUiState,
    viewModel: FeedViewModel,
    onNavigateToWatch: (String) -> Unit,
    filters: List<String>
) {
    // rememberUpdatedState keeps one State whose value is set to the newest uiState on each
    // recomposition. The filter row and hero item receive that State, not a copy of the data.
    val state = rememberUpdatedState(uiState)
    val filterRow = FeedFilterRow(state, viewModel, filters)
    val liveHero = FeedLiveHeroItem(onNavigateToWatch, state)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        item(key = "feed_filters", content = filterRow)
        if (uiState.liveRooms.isNotEmpty()) {
            item(key = "feed_hero", content = liveHero)
            // drop(1) skips the room already shown as the hero, so with a single live room no
            // further cards follow. Keys are room ids, so rows keep their identity when the filter
            // changes.
            items(uiState.liveRooms.drop(1), key = { it.id }) { room ->
                LiveFeedCard(
                    room = room,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    onClick = { onNavigateToWatch(room.username) }
                )
            }
        } else if (!uiState.isLoading) {
            item(key = "feed_empty") {
                Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                    Text("Gerade ist niemand live", color = wbTextSecondary, fontSize = 15.sp)
                }
            }
        }
    }
}
