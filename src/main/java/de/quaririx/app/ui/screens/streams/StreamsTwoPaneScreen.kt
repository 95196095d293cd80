/*
 * Builds the adaptive streams screen from two pane lambdas handed to AdaptiveLayout: a list pane
 * and a detail pane. The list pane has a header, a fixed event row, a featured story row, filter
 * chips and a pull-to-refresh room list. All list data comes from StreamsViewModel.uiState,
 * collected as Compose state. The one piece of local state is selectedRoom. A tap on a story or a
 * list row sets it, Back on a compact width clears it, and its null-or-not value drives
 * showDetail. The detail pane passes the selected room to StreamDetailInline, whose watch button
 * hands that room to onNavigateToWatch.
 */
package de.quaririx.app.ui.screens.streams

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CellTower
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.Room
import de.quaririx.app.ui.components.AdaptiveLayout
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.components.LiveBadge
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwGold
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * Streams screen in [AdaptiveLayout]: on a phone the list, or the selected stream's detail;
 * wider, both side by side.
 *
 * Left column (40%): filter bar + scrollable stream list.
 * Right column (60%): detail card from the selected stream, or a placeholder.
 *
 * Reuses the existing [StreamsViewModel] and its data/filtering logic.
 */
@Composable
fun StreamsTwoPaneScreen(
    windowSizeClass: WindowSizeClass,
    onNavigateToWatch: (Room) -> Unit = {},
    onNavigateToStreamSetup: () -> Unit = {},
    viewModel: StreamsViewModel = hiltViewModel()
) {
    // collectAsState turns the ViewModel's flow into Compose state, so every read of uiState below
    // recomposes when a new state is emitted.
    val uiState by viewModel.uiState.collectAsState()

    // Track which stream is selected for the detail pane
    var selectedRoom by remember { mutableStateOf<Room?>(null) }

    // On a phone the detail replaces the list; Back returns to the list.
    BackHandler(enabled = selectedRoom != null && windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact) { selectedRoom = null }

    // showDetail is true exactly when a room is selected, so selecting a story or row, or pressing
    // Back, flips which content AdaptiveLayout is told to show.
    AdaptiveLayout(windowSizeClass, showDetail = selectedRoom != null, listPane = {
        // ── LEFT: Filter + Stream List (40%) ──
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Waves, contentDescription = null, modifier = Modifier.size(24.dp), tint = bwAccent)
                Spacer(Modifier.width(8.dp))
                Text("Streams", color = bwAccent, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes all width left after the icon and title, which pushes
                // the Live button to the row's end.
                Spacer(Modifier.weight(1f))
                // The button only calls onNavigateToStreamSetup, whose default is an empty lambda,
                // so a caller that omits it gets a button that does nothing.
                Button(
                    onClick = onNavigateToStreamSetup,
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(containerColor = bwDanger),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                ) { Icon(Icons.Default.Waves, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White); Spacer(Modifier.width(4.dp)); Text("Live", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            }
            Spacer(Modifier.height(10.dp))

            // Stream Events
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These event tiles are fixed data, not from uiState; each Triple of emoji, label
                // and colour is passed whole to EventItem.
                val events = listOf(
                    Triple("🔥", "Trending", bwDanger),
                    Triple("🌟", "Creator Quest", bwGold),
                    Triple("💎", "Premium Live", bwRunen),
                    Triple("🎮", "Gaming Week", bwAccent),
                )
                // Keys are built from the index, giving "tps_ev_0" through "tps_ev_3"; they stay
                // stable because the list never changes order or length.
                items(events.size, key = { "tps_ev_$it" }) { i -> EventItem(events[i]) }
            }
            Spacer(Modifier.height(10.dp))

            // Stories row
            val featured = uiState.featuredRooms
            // With no featured rooms, both the story row and its trailing spacer are skipped, so
            // no empty gap is left above the chips.
            if (featured.isNotEmpty()) {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A lazy row rejects duplicate keys, so room ids must be unique within
                    // featuredRooms; a story tap selects the room exactly as a list row does.
                    items(featured, key = { "tps_story_${it.id}" }) { room ->
                        StreamStoryItem(room, { selectedRoom = it })
                    }
                }
                Spacer(Modifier.height(8.dp))
            }

            // Filter chips
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip pairs a StreamFilter constant with its German label; the key uses the
                // enum name, which is unique per constant.
                val filterChips = listOf(
                    StreamFilter.ALL to "Alle",
                    StreamFilter.FRIENDS to "Freunde",
                    StreamFilter.FOLLOWING to "Gefolgte",
                )
                items(filterChips, key = { it.first.name }) { (filter, label) ->
                    StreamFilterChip(filter, label, viewModel, uiState)
                }
            }
            Spacer(Modifier.height(8.dp))

            // Stream list
            PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = { viewModel.loadRooms() },
                modifier = Modifier.fillMaxSize()
            ) {
                // The spinner appears only while loading with no rooms at all; a reload with rooms
                // already present keeps the list and lets PullToRefreshBox show progress through
                // isRefreshing. Once loading ends with displayedRooms empty, the "no stream"
                // message replaces the list.
                if (uiState.isLoading && uiState.allRooms.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = bwAccent)
                    }
                } else if (uiState.displayedRooms.isEmpty() && !uiState.isLoading) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                            Icon(Icons.Default.CellTower, contentDescription = null, modifier = Modifier.size(48.dp), tint = bwText2.copy(alpha = 0.5f))
                            Spacer(Modifier.height(12.dp))
                            Text("Kein Stream aktiv", color = bwText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keying rows by room id keeps each item's state attached to its room when
                        // the list is reordered or filtered; ids must not repeat.
                        items(uiState.displayedRooms, key = { it.id }) { room ->
                            RoomItem(room, { selectedRoom = it })
                        }
                    }
                }
            }
        }
    }, detailPane = {
        // ── RIGHT: Detail Card (60%) ──
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(bwBackground),
            contentAlignment = Alignment.Center
        ) {
            // Copying into a local val allows the null check to smart-cast, since a delegated var
            // cannot. It also makes onJoin capture this exact room.
            val room = selectedRoom
            if (room != null) {
                StreamDetailInline(room, onJoin = { onNavigateToWatch(room) })
            } else {
                // This placeholder fills the detail pane whenever nothing is selected.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Icon(
                        Icons.Default.PlayCircle,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        tint = bwText2.copy(alpha = 0.3f)
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Stream auswaehlen",
                        color = bwText2,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Waehle einen Stream aus der Liste",
                        color = bwText2.copy(alpha = 0.6f),
                        fontSize = 14.sp
                    )
                }
            }
        }
    })
}

/**
 * Lays out one room's detail as a centred column: ringed avatar, optional live badge, name and
 * handle, stat pills, optional title, and a watch button that calls onJoin.
 */
@Composable
private fun StreamDetailInline(room: Room, onJoin: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Avatar (large)
        Box(contentAlignment = Alignment.Center) {
            // Gradient ring
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(CircleShape)
                    .border(
                        width = 3.dp,
                        brush = Brush.linearGradient(listOf(bwAccent, bwAccent.copy(alpha = 0.4f))),
                        shape = CircleShape
                    )
            )
            // The Box centres both children: a 96dp ring around an 88dp avatar leaves 4dp per
            // side, of which the 3dp border uses 3, leaving 1dp clear. The fallback is the display
            // name's first character, or 'W' if that name is empty.
            AvatarImage(
                url = room.avatarUrl,
                size = 88.dp,
                fallbackChar = room.effectiveDisplayName.firstOrNull() ?: 'W'
            )
        }

        // The badge and its spacer appear only for live rooms, so offline rooms go straight to the
        // name.
        if (room.isLive) {
            Spacer(Modifier.height(10.dp))
            LiveBadge()
        }

        Spacer(Modifier.height(16.dp))
        Text(room.effectiveDisplayName, color = bwText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The handle is shown with an "@" prefixed to the raw username.
        Text("@${room.username}", color = bwText2, fontSize = 14.sp)

        Spacer(Modifier.height(16.dp))

        // Stats row
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            // Each pill except the category one adds a trailing 8dp spacer. For example, a live,
            // rated room with a category shows three pills with two gaps.
            if (room.isLive) {
                StatsPillInline(
                    icon = { Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(14.dp), tint = bwText2) },
                    text = "${room.viewerCount} Zuschauer"
                )
                Spacer(Modifier.width(8.dp))
            }
            // ratingLabel returns a string, and an empty one suppresses the rating pill entirely.
            val rating = room.ratingLabel()
            if (rating.isNotEmpty()) {
                StatsPillInline(
                    icon = { Icon(Icons.Default.Shield, contentDescription = null, modifier = Modifier.size(14.dp), tint = bwText2) },
                    text = rating
                )
                Spacer(Modifier.width(8.dp))
            }
            // The category pill needs a non-empty icon; its text uses categoryLabel, falling back
            // to category when the label is null.
            val catIcon = room.categoryIcon()
            if (catIcon.isNotEmpty()) {
                StatsPillInline(
                    icon = { Text(catIcon, fontSize = 12.sp) },
                    text = room.categoryLabel ?: room.category
                )
            }
        }

        // isNullOrBlank skips the title when it is null, empty or only whitespace, so no stray
        // spacer appears.
        if (!room.title.isNullOrBlank()) {
            Spacer(Modifier.height(16.dp))
            Text(
                room.title,
                modifier = Modifier.fillMaxWidth(),
                color = bwText2,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }

        // This 32dp gap, together with the column's own 32dp padding, separates the details from
        // the watch button.
        Spacer(Modifier.height(32.dp))

        // Watch button
        Button(
            onClick = onJoin,
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
        ) {
            // The dark tint is the same colour as the button text, so icon and label match on the
            // accent background.
            Icon(
                Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color(0xFF131A20)
            )
            Spacer(Modifier.width(8.dp))
            Text("Stream ansehen", color = Color(0xFF131A20), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws a pill-shaped chip. Clipping to a 50-percent corner shape before the background makes the
 * ends fully round, and the padding comes after so content sits inside the fill.
 */
@Composable
private fun StatsPillInline(icon: @Composable () -> Unit, text: String) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(bwCard)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The slot lets callers pass either a vector Icon or an emoji Text, as the category pill
        // does.
        icon()
        Text(text, color = bwText2, fontSize = 13.sp)
    }
}
