/*
 * Builds a lazy-list item lambda that shows a horizontally scrolling row of chips, one per string
 * in filters. The chip equal to the UI state's selectedFilter is marked selected, and a tap passes
 * that string to the view model's setFilter.
 */
package de.quaririx.app.ui.screens.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.components.WBFilterChip

@Composable
internal fun FeedFilterRow(
    state: State<FeedUiState>,
    viewModel: FeedViewModel,
    filters: List<String>
): @Composable LazyItemScope.() -> Unit = {
    LazyRow(
        contentPadding = PaddingValues(
            horizontal = 20.dp,
            vertical = 12.dp
        ),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Items are matched by position and string equality, so a duplicate string in filters
        // shows as selected on every copy.
        items(filters.size) {
            WBFilterChip(
                filters[it],
                state.value.selectedFilter == filters[it],
                onClick = { viewModel.setFilter(filters[it]) })
        }
    }
}
