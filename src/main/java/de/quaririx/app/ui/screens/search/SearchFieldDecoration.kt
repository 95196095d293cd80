/*
 * Builds the lambda a text field calls with its own inner editor, placing a search icon, the
 * editor slot and an optional spinner in one padded row. The placeholder and the spinner both read
 * the shared search state each time this runs, so they follow query and isSearching without extra
 * parameters.
 */
package de.quaririx.app.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.quaririx.app.ui.theme.WbNeonBlue
import de.quaririx.app.ui.theme.WbTextTertiary

// Decoration for the search text field: icon, placeholder over the inner field, and a spinner while searching.
internal fun searchFieldDecoration(
    state: State<SearchState>,
): @Composable (@Composable () -> Unit) -> Unit = { inner ->
    Row(
        modifier = Modifier
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = WbTextTertiary,
            modifier = Modifier.size(18.dp),
        )
        // weight(1f) gives the editor all the width left after the 18dp icon, the spinner and the
        // 8dp gaps, so it narrows when the spinner appears.
        Box(modifier = Modifier.weight(1f)) {
            // The placeholder shows only while the query has zero length, so even a single space
            // hides it.
            if (state.value.query.isEmpty()) {
                Text("Nutzer oder Streams suchen...", color = WbTextTertiary, fontSize = 15.sp)
            }
            // The editor is drawn after the placeholder in the same Box, so it sits on top of the
            // placeholder text.
            inner()
        }
        // The spinner is added only while isSearching is true, and the row's 8dp spacing then also
        // applies before it.
        if (state.value.isSearching) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = WbNeonBlue,
                strokeWidth = 2.dp,
            )
        }
    }
}
