/*
 * Builds the reusable rows and cards of the profile page. A menu section puts a column of rows on
 * one rounded card. The Konto and Einstellungen contents fill that column by applying the receiver
 * lambdas that ProfileInfoSection and ProfileMenuItems return. Info rows and menu rows share
 * RowIcon and the same 16/14 dp padding, so they line up when mixed in one section.
 * profileMenuRowRestart rebuilds a menu row from the raw colour values that
 * ProfileMenuRowRestartLambda holds.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.GameProfile
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/** One social count (followers, following, likes); the whole column opens its list. */
@Composable
internal fun StatColumn(count: Int, label: String, onClick: () -> Unit) {
    // Clip comes before clickable so the press ripple keeps the 8 dp corners. Padding comes after
    // it, so the 12 dp sides are part of the touch target.
    Column(
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(count.toString(), color = bwText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = bwText2, fontSize = 12.sp)
    }
}

/** A titled card; the rows of [content] sit on one rounded bwCard background. */
@Composable
internal fun ProfileMenuSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The header sits above the card, not inside it, and is upper-cased here, so callers pass the
    // title in normal case.
    Text(title.uppercase(), color = bwText2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp))
    // Clipping before background gives the card its rounded 14 dp corners. The content rows draw
    // straight onto it, and no dividers are added here.
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(bwCard), content = content)
}

/** The "Konto" rows: ProfileInfoSection is their body. */
@Composable
internal fun ColumnScope.KontoMenuContent(state: State<ProfileUiState>, model: ProfileViewModel) {
    // ProfileInfoSection yields a ColumnScope receiver function. Invoking it with this column as
    // receiver places its rows directly in the section card.
    ProfileInfoSection(state, model).invoke(this)
}

/** The "Einstellungen" rows: ProfileMenuItems is their body. */
@Composable
internal fun ColumnScope.EinstellungenMenuContent(model: ProfileViewModel, state: State<ProfileUiState>) {
    ProfileMenuItems(model, state).invoke(this)
}

/** Read-only row: tinted icon, label, and the value at the end. */
@Composable
internal fun ProfileInfoRow(icon: ImageVector, color: Color, label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowIcon(icon, color)
        Spacer(Modifier.width(12.dp))
        // The label takes all remaining width, which pushes the value to the end edge. A long
        // value is cut to one line with an ellipsis instead of wrapping.
        Text(label, color = bwText2, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = bwText, fontSize = 14.sp, fontWeight = FontWeight.Medium,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Clickable row: tinted icon, title, an optional status text and a chevron. */
@Composable
internal fun ProfileMenuRow(
    icon: ImageVector,
    color: Color,
    title: String,
    statusValue: String? = null,
    statusColor: Color = bwText2,
    onClick: () -> Unit,
) {
    // The whole row, padding included, is the click target, because clickable precedes padding.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowIcon(icon, color)
        Spacer(Modifier.width(12.dp))
        Text(title, color = bwText, fontSize = 15.sp, modifier = Modifier.weight(1f))
        // A null statusValue draws nothing, so the chevron follows the title directly. statusColor
        // only matters when a status is shown.
        statusValue?.let { Text(it, color = statusColor, fontSize = 13.sp) }
        Icon(Icons.Default.ChevronRight, null, tint = bwText2, modifier = Modifier.size(20.dp))
    }
}

/**
 * Re-runs ProfileMenuRow with the inputs ProfileMenuRowRestartLambda captured, under the given composer;
 * the colours arrive as their raw Color values.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun profileMenuRowRestart(
    icon: ImageVector, color: Long, title: String, text: String?, textColor: Long, onClick: () -> Unit,
    changed: Int, defaults: Int, composer: Composer, flags: Int,
) {
    // The row is wrapped in a composable lambda and called through a cast to its
    // composer-and-flags form, so it runs under the composer passed in. Each Long colour goes back
    // through toULong, which keeps its bits, so -1L becomes ULong.MAX_VALUE and Color gets the
    // same packed value.
    val row: @Composable () -> Unit = {
        ProfileMenuRow(icon, Color(color.toULong()), title, text, Color(textColor.toULong()), onClick)
    }
    (row as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * Badge shared by both row kinds: a 32 dp rounded square filled with the row colour at 15 % alpha,
 * holding the 18 dp icon in the full colour.
 */
@Composable
private fun RowIcon(icon: ImageVector, color: Color) {
    Box(
        Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(color.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, tint = color, modifier = Modifier.size(18.dp)) }
}

/** The saved gaming profiles as a scrollable row of chips; a tap opens the gaming sheet. */
@Composable
internal fun GamingProfilePreview(profiles: List<GameProfile>, onClick: () -> Unit) {
    // Scrolls sideways when the chips overflow. An empty list gives the row no children.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Every chip calls the same onClick, so tapping any profile opens the whole gaming sheet.
        profiles.forEach { p ->
            Row(
                modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(bwSurface)
                    .clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(p.gameIcon, fontSize = 16.sp)
                Spacer(Modifier.width(6.dp))
                Column {
                    Text(p.gameName, color = bwText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    // A blank in-game name is dropped before joining. "Ace" with rank "Gold" reads
                    // "Ace · Gold", a blank name with "Gold" reads "Gold", and no rank leaves just
                    // the name. The main profile's line takes the accent colour.
                    Text(listOfNotNull(p.inGameName.ifBlank { null }, p.rank).joinToString(" · "),
                        color = if (p.isMain) bwAccent else bwText2, fontSize = 11.sp)
                }
            }
        }
    }
}
