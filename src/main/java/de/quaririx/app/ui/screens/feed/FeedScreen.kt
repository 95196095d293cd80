/*
 * Renders the live-room feed. FeedScreen collects the view model's state and wraps the feed in a
 * pull-to-refresh box: the spinner follows the loading flag, and a pull calls loadFeed. The state,
 * view model, navigation callback and filter labels are handed on to FeedScreenContent.
 * LiveHeroCard and LiveFeedCard draw one room as a stack of layers: gradients tinted through
 * categoryColor, a scrim and a border, then badges, an action column and author info. GlowAvatar,
 * FeedAction and ViewerChip are shared by both cards.
 */
package de.quaririx.app.ui.screens.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.RemoveRedEye
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.ChatBubble
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.Room
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.components.LiveBadge
import de.quaririx.app.ui.components.WBBackground
import de.quaririx.app.ui.theme.wbNeonBlue
import de.quaririx.app.ui.theme.wbTextSecondary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedScreen(onNavigateToWatch: (String) -> Unit = {}, viewModel: FeedViewModel = hiltViewModel()) {
    // Delegated through collectAsState, so every new state the view model emits recomposes the
    // screen with the latest value.
    val uiState by viewModel.state.collectAsState()
    // The labels are passed in this order to FeedScreenContent, which receives them as plain
    // strings.
    val filters = listOf("Für dich", "Live", "Freunde", "Gefolgte")
    // The spinner is bound to isLoading rather than to the gesture. It therefore also shows while
    // a load started elsewhere is running, and hides only once the view model clears the flag.
    PullToRefreshBox(
        isRefreshing = uiState.isLoading,
        onRefresh = { viewModel.loadFeed() },
        modifier = Modifier.fillMaxSize()
    ) {
        WBBackground {
            FeedScreenContent(uiState = uiState, viewModel = viewModel, onNavigateToWatch = onNavigateToWatch, filters = filters)
        }
    }
}

// MARK: - Live hero card
@Composable
internal fun LiveHeroCard(room: Room, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The accent tints the gradient top, glow, avatar ring and category text, and the base fills
    // the gradient middle. For example "sport" gives a green accent on dark green, and an
    // unmatched key such as "music" gives the blue default pair.
    val (accentColor, baseColor) = categoryColor(room.category)
    val shape = RoundedCornerShape(26.dp)

    // Children are drawn in declaration order, so the gradient, glow, scrim and border sit under
    // the badges and text. The indication is null, so taps show no ripple, and the remembered
    // interaction source survives recomposition.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(360.dp)
            .clip(shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Background gradient
        Box(Modifier.fillMaxSize().background(
            Brush.linearGradient(listOf(accentColor.copy(0.6f), baseColor, Color(0xFF04070E)))
        ))
        // Glow orb
        Box(Modifier.size(280.dp).align(Alignment.TopEnd).offset(x = 50.dp, y = (-30).dp)
            .background(Brush.radialGradient(listOf(accentColor.copy(0.22f), Color.Transparent))))
        // Bottom scrim
        Box(Modifier.fillMaxWidth().fillMaxHeight(0.65f).align(Alignment.BottomCenter)
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(0.88f)))))
        // Border
        Box(Modifier.fillMaxSize().border(1.dp, Color.White.copy(0.10f), shape))

        // Top badges
        Row(Modifier.align(Alignment.TopStart).padding(14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            LiveBadge()
            // The viewer count is abbreviated by ViewerChip, while likes below are shown as the
            // raw number.
            ViewerChip(room.viewerCount)
        }

        // Right actions
        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(22.dp)
        ) {
            FeedAction(Icons.Filled.Favorite, "${room.likes}", Color(0xFFFF2D55))
            // Chat and share icons have no handler of their own, so a tap on them reaches the
            // card's onClick like a tap anywhere else.
            FeedAction(Icons.Outlined.ChatBubble, "Chat", wbTextSecondary)
            FeedAction(Icons.Outlined.Share, "Teilen", wbTextSecondary)
        }

        // Bottom info
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp).padding(end = 64.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Glowing avatar
            GlowAvatar(room, 46, accentColor)
            // The outer row's extra 64 dp end padding keeps these texts from running under the
            // action column on the right.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(room.effectiveDisplayName, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // The badge is added only for verified rooms, so unverified names sit alone in
                    // the row.
                    if (room.isVerified) Icon(Icons.Filled.Verified, null, modifier = Modifier.size(14.dp), tint = wbNeonBlue)
                }
                // A null title falls back to "Live Stream", and long titles are cut to one line
                // with an ellipsis.
                Text(room.title ?: "Live Stream", color = Color.White.copy(0.78f), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A missing label falls back to the raw category key, shown in the accent colour.
                Text(room.categoryLabel ?: room.category, color = accentColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

// MARK: - Feed card (smaller)
@Composable
internal fun LiveFeedCard(room: Room, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Same colour mapping as the hero card, but the top tint is lighter (0.5 instead of 0.6). This
    // card has no glow orb, no chat action, no verified mark and no category line.
    val (accentColor, baseColor) = categoryColor(room.category)
    val shape = RoundedCornerShape(22.dp)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(210.dp)
            .clip(shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Box(Modifier.fillMaxSize().background(
            Brush.linearGradient(listOf(accentColor.copy(0.5f), baseColor, Color(0xFF04070E)))
        ))
        // The scrim covers the lower 60 percent, fading to 82 percent black so the white text
        // stays readable over any category gradient.
        Box(Modifier.fillMaxWidth().fillMaxHeight(0.60f).align(Alignment.BottomCenter)
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(0.82f)))))
        Box(Modifier.fillMaxSize().border(1.dp, Color.White.copy(0.08f), shape))

        // Badges
        Row(Modifier.align(Alignment.TopStart).padding(12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            LiveBadge()
            ViewerChip(room.viewerCount)
        }

        // Right actions
        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            FeedAction(Icons.Filled.Favorite, "${room.likes}", Color(0xFFFF2D55))
            // The empty label makes FeedAction draw only the icon.
            FeedAction(Icons.Outlined.Share, "", wbTextSecondary)
        }

        // Info
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(12.dp).padding(end = 52.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            GlowAvatar(room, 38, accentColor)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(room.effectiveDisplayName, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // The shorter fallback "Live" is used when the room has no title.
                Text(room.title ?: "Live", color = Color.White.copy(0.68f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

// MARK: - Helpers
@Composable
private fun GlowAvatar(room: Room, size: Int, accentColor: Color) {
    // The size arrives as an Int of dp. The radial gradient behind the avatar shows through around
    // the image and behind the letter fallback.
    Box(
        modifier = Modifier.size(size.dp).clip(CircleShape)
            .background(Brush.radialGradient(listOf(accentColor.copy(0.45f), Color(0xFF0B1630))))
            .border(1.5.dp, accentColor.copy(0.65f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        if (room.avatarUrl != null) {
            // The fallback character is the first character of the name, or 'U' when the name is
            // empty.
            AvatarImage(url = room.avatarUrl, fallbackChar = room.effectiveDisplayName.firstOrNull() ?: 'U', size = size.dp)
        } else {
            // take(1) yields an empty string for an empty name, so the circle then shows no
            // letter. The font scales with the circle: 46 gives 17.02 sp and 38 gives 14.06 sp.
            Text(room.effectiveDisplayName.take(1).uppercase(), color = Color.White, fontSize = (size * 0.37f).sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun FeedAction(icon: ImageVector, label: String, tint: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = tint)
        // The label is skipped only when empty, so "0" likes still render as text.
        if (label.isNotEmpty()) Text(label, color = Color.White.copy(0.78f), fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun ViewerChip(count: Int) {
    Row(
        modifier = Modifier.clip(RoundedCornerShape(50.dp)).background(Color.Black.copy(0.45f)).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Icon(Icons.Filled.RemoveRedEye, null, modifier = Modifier.size(11.dp), tint = Color.White)
        // Counts from 1000 up show one decimal and K, for example 1234 becomes "1.2K" and 999
        // stays "999". There is no larger unit, so 1,500,000 shows as "1500.0K". format uses the
        // default locale, so a German device prints "1,2K".
        Text(if (count >= 1000) "%.1fK".format(count / 1000f) else "$count", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The match is exact and case-sensitive, returning accent to base. Any other key, including
 * "Sport", falls to the blue default.
 */
private fun categoryColor(category: String): Pair<Color, Color> = when (category) {
    "battle" -> Color(0xFFFF5E7A) to Color(0xFF8B0000)
    "cooking" -> Color(0xFFFF9F1C) to Color(0xFF553300)
    "fsk18" -> Color(0xFF8951FF) to Color(0xFF1A0055)
    "sport" -> Color(0xFF3CE6A8) to Color(0xFF004433)
    else -> Color(0xFF1BA1FF) to Color(0xFF003388)
}
