/*
 * Shows a profile feed: a row of tab chips above a two-column grid of clip cards built from a
 * fixed in-file list. The selected tab lives in remembered Compose state and only changes which
 * chip is highlighted, so every tab shows the same clips. Clips are split into rows of two, and
 * each card takes an equal share of its row.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.components.WBClipCard
import de.quaririx.app.ui.components.WBFilterChip

/**
 * Six entries, so chunked(2) yields three full rows and the half-width spacer is never added for
 * this list.
 */
private val sampleProfileClips = listOf(
    ProfileClip("Best of Stream #12", "14.2K", Color(0xFF1BA1FF)),
    ProfileClip("Fail Montage", "8.9K", Color(0xFF8951FF)),
    ProfileClip("Epic Wins 2025", "31K", Color(0xFF00D4FF)),
    ProfileClip("Community Raid", "5.4K", Color(0xFF3CE6A8)),
    ProfileClip("Setup Tour", "22K", Color(0xFFAD4EFF)),
    ProfileClip("First Stream", "41K", Color(0xFF418CFF))
)

@Composable
fun ProfileFeedScreen() {
    // The value must match an entry of tabs exactly, or no chip appears selected.
    var selectedTab by remember { mutableStateOf("Clips") }
    val tabs = listOf("Clips", "Videos", "Momente")

    Column(modifier = Modifier.fillMaxWidth()) {
        // Tab chips
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A click writes selectedTab, which recomposes the row and moves the highlight.
            tabs.forEach { tab ->
                WBFilterChip(label = tab, selected = selectedTab == tab, onClick = { selectedTab = tab })
            }
        }

        // Clip grid
        val rows = sampleProfileClips.chunked(2)
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // With six clips the rows are [0,1], [2,3] and [4,5]; a seventh clip would form a last
            // single-card row.
            rows.forEach { rowClips ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each card has weight 1f, so two cards split the width left after the 12 dp
                    // gap.
                    rowClips.forEach { clip ->
                        WBClipCard(
                            title = clip.title,
                            tag = "",
                            views = clip.views,
                            accentColor = clip.accent,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // Keeps a lone clip in the last row at half width
                    if (rowClips.size == 1) Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}
